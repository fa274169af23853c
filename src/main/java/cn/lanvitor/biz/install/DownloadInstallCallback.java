/*
 * Acts on the Boolean outcome of an install attempt: true only cancels the notification; false
 * clears the installing state in the back process, cancels the notification and opens the system
 * installer.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.biz.listener.ResultCallback;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

/**
 * Callback object for {@link ResultCallback} when download-and-install performed.
 */
class DownloadInstallCallback implements ResultCallback {

    final PackageInstaller installer;
    final int notificationId;
    final DownloadRecord record;

    DownloadInstallCallback(PackageInstaller installer, int notificationId, DownloadRecord record) {
        this.installer = installer;
        this.notificationId = notificationId;
        this.record = record;
    }

    @Override
    public void onResult(Object object) {
        try {
            // A non-Boolean result fails the cast and a null result fails unboxing at the if; the
            // finally block still runs.
            Boolean result = (Boolean) object;
            if (result) {
                installer.app.getNotificationManager().cancel(notificationId);
            } else {
                BackProcMessenger.sendParcelable(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), record);
                installer.app.getNotificationManager().cancel(notificationId);
                installer.launchSystemInstaller(record, true, false);
            }
        } finally {
            // Runs on every path, writing -1, -1 and status 3 for the record.
            installer.dataService.updateRecord(record.gameId, record.downloadUrl, -1L, -1L, 3);
        }
    }
}
