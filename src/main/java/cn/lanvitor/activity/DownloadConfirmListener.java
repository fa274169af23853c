/*
 * Callback for a two-step message box about a download record: the first confirmation does
 * nothing, and the second passes the record to DownloadHelper.enqueueDownload with false as the
 * flag.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadHelper;

class DownloadConfirmListener implements MessageBoxCallback {
    final MainActivity activity;
    final DownloadRecord record;

    DownloadConfirmListener(MainActivity mainActivity, DownloadRecord downloadRecord) {
        this.activity = mainActivity;
        this.record = downloadRecord;
    }

    @Override
    public void onFirstConfirmed(boolean isPositive) {
    }

    @Override
    public void onSecondConfirmed(boolean confirmed) {
        DownloadHelper.enqueueDownload(this.record, false);
    }
}
