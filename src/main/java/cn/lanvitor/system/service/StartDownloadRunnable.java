package cn.lanvitor.system.service;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.DownloadRecord;

/**
 * Runs on the service worker. A record whose game is already running joins its group; otherwise
 * it starts while fewer than MAX_RUNNING_GAMES games run, and waits in the queue when asked to
 * (addQueue), when its game is already waiting, or when the limit is reached.
 */
class StartDownloadRunnable implements Runnable {
	final DownloadService service;
	final DownloadRecord record;
	final boolean addQueue;

	StartDownloadRunnable(DownloadService service, DownloadRecord record, boolean addQueue) {
		this.service = service;
		this.record = record;
		this.addQueue = addQueue;
	}

	@Override
	public void run() {
		if (record == null) {
			return;
		}
		String key = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
		if (service.recordGroups.containsKey(key)) {
			service.enqueueDownload(record);
		} else if (addQueue || service.waitingRecords.containsKey(key)
				|| service.recordGroups.size() >= DownloadService.MAX_RUNNING_GAMES) {
			service.pauseRecord(key, record);
		} else {
			service.enqueueDownload(record);
		}
	}
}
