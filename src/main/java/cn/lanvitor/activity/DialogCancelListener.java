/*
 * Cancel listener for a dialog that records a backtick-separated btn_cancel statistic, ending with
 * the code given at construction, when the dialog is cancelled.
 */
package cn.lanvitor.activity;

import android.content.DialogInterface;

import cn.lanvitor.biz.stat.StatisticsManager;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;
    final String code;

    DialogCancelListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.code = str;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        StatisticsManager.getInstance().addStat("btn_cancel`zcgxdhk`" + this.code + "`");
    }
}
