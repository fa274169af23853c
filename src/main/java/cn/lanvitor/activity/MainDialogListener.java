/*
 * Message box callback that exits the app on the first confirmation. A negative answer first stops
 * the download service with (true, false), and the second confirmation is ignored.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.module.download.DownloadHelper;

class MainDialogListener implements MessageBoxCallback {
    final MainActivity activity;

    MainDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFirstConfirmed(boolean confirmed) {
        if (!confirmed) {
            DownloadHelper.stopDownloadService(true, false);
        }
        this.activity.exitApp();
    }

    @Override
    public void onSecondConfirmed(boolean confirmed) {
    }
}
