/*
 * Message box callback whose first confirmation exits the app whichever answer was given; the
 * second confirmation does nothing.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class MainRefreshListener implements MessageBoxCallback {
    final MainActivity activity;

    MainRefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFirstConfirmed(boolean confirmed) {
        this.activity.exitApp();
    }

    @Override
    public void onSecondConfirmed(boolean confirmed) {
    }
}
