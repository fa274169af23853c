/*
 * Cancel listener bound to a MainActivity whose onCancel does nothing, so cancelling the dialog
 * has no side effect here.
 */
package cn.lanvitor.activity;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
