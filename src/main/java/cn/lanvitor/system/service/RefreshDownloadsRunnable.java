package cn.lanvitor.system.service;

import cn.lanvitor.model.pojo.DownloadRecord;

import java.util.ArrayList;

/**
 * Runs on the service worker. Starts waiting games in arrival order while fewer than
 * MAX_RUNNING_GAMES games run.
 */
class RefreshDownloadsRunnable implements Runnable {
	final DownloadService service;

	RefreshDownloadsRunnable(DownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (service.recordGroups.size() < DownloadService.MAX_RUNNING_GAMES) {
			String key = service.pendingKeys.poll();
			if (key == null) {
				break;
			}
			ArrayList<DownloadRecord> records = service.waitingRecords.remove(key);
			if (records == null) {
				continue;
			}
			for (int i = 0; i < records.size(); i++) {
				service.enqueueDownload(records.get(i));
			}
		}
	}
}
