/*
 * Saves a download record, deletes its task (and its files when deleteFiles is set), then
 * announces completion, all on whatever thread runs it.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

final class DeleteDownloadRecordTask implements Runnable {

    final DownloadRecord record;
    final boolean deleteFiles;

    DeleteDownloadRecordTask(DownloadRecord record, boolean deleteFiles) {
        this.record = record;
        this.deleteFiles = deleteFiles;
    }

    @Override
    public void run() {
        DownloadHelper.updateDownloadRecord(record);
        DownloadHelper.deleteDownloadTask(record, deleteFiles);

        // In the main process the record goes out on the event bus; in any other process it is
        // sent through BackProcMessenger, keyed by the event's ordinal.
        if (NineGameClientApplication.getInstance().isInMainProcess()) {
            NineGameClientApplication.getInstance()
                    .getEventBus().postWithArg(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, record, 3);
        } else {
            BackProcMessenger.sendParcelable(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE.ordinal(), record);
        }
    }
}
