/*
 * Cancelling the progress dialog marks the owning DownloadTask cancelled, so later results skip
 * their toast and the download.
 */
package cn.lanvitor.biz.download;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final DownloadTask owner;

    DownloadCancelListener(DownloadTask task) {
        owner = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel();
    }
}
