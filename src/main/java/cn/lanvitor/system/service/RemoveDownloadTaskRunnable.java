package cn.lanvitor.system.service;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the service worker and resumes one game (IPC 20003): its apk record and data packet
 * record are read back from the DAO and started, or queued when MAX_RUNNING_GAMES games already
 * run. Completed records join the group without restarting. A game already running or waiting,
 * or with nothing left to download, is left alone.
 */
class RemoveDownloadTaskRunnable implements Runnable {
	final DownloadService service;
	final int gameId;
	final String packageName;

	RemoveDownloadTaskRunnable(DownloadService service, int gameId, String packageName) {
		this.service = service;
		this.gameId = gameId;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		String key = AppUtils.concatIdAndString(gameId, packageName);
		if (service.recordGroups.containsKey(key) || service.waitingRecords.containsKey(key)) {
			return;
		}
		List<DownloadRecord> records = new ArrayList<DownloadRecord>();
		DownloadRecord apk = service.downloadDao.findRecord(gameId, packageName);
		if (apk != null) {
			records.add(apk);
		}
		DownloadRecord packet = service.downloadDao.findPacketRecord(gameId, packageName);
		if (packet != null) {
			records.add(packet);
		}
		boolean unfinished = false;
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).progress != 3) {
				unfinished = true;
			}
		}
		if (!unfinished) {
			return;
		}
		if (service.recordGroups.size() < DownloadService.MAX_RUNNING_GAMES) {
			for (int i = 0; i < records.size(); i++) {
				service.enqueueDownload(records.get(i));
			}
			return;
		}
		// Queued: only unfinished records are marked waiting; completed ones join the waiting
		// list in their place so the group is whole when it starts.
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).progress != 3) {
				service.pauseRecord(key, records.get(i));
			}
		}
		ArrayList<DownloadRecord> waiting = service.waitingRecords.get(key);
		for (int i = 0; waiting != null && i < records.size(); i++) {
			if (records.get(i).progress == 3) {
				waiting.add(Math.min(i, waiting.size()), records.get(i));
			}
		}
	}
}
