package cn.lanvitor.system.service;

import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadConfigReader;
import cn.lanvitor.module.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the service worker and pauses one game. A user pause keeps the stopped tasks in
 * pendingTasks so a resume continues them, and saves the game as paused (2) with its bytes done.
 * After a download error (removeInstallPackage) the tasks are dropped and a failed record keeps
 * its state; the notifier shows the error itself. A waiting game leaves the queue as paused.
 */
class StopDownloadTaskRunnable implements Runnable {
	final DownloadService service;
	final int gameId;
	final String packageName;
	final boolean removeInstallPackage;

	StopDownloadTaskRunnable(DownloadService service, int gameId, String packageName, boolean removeInstallPackage) {
		this.service = service;
		this.gameId = gameId;
		this.packageName = packageName;
		this.removeInstallPackage = removeInstallPackage;
	}

	@Override
	public void run() {
		String key = AppUtils.concatIdAndString(gameId, packageName);
		ArrayList<DownloadRecord> records = service.recordGroups.get(key);
		if (records != null && !removeInstallPackage) {
			for (int i = 0; i < records.size(); i++) {
				DownloadTask task = service.runningTasks.get(records.get(i).status);
				if (task != null) {
					service.pendingTasks.put(records.get(i).status, task);
					task.stop();
				}
				readBytesDone(records.get(i));
			}
			Map<String, ArrayList<DownloadRecord>> group = new HashMap<String, ArrayList<DownloadRecord>>();
			group.put(key, records);
			service.recordGroups.remove(key);
			service.finishDownloads(group, false, false);
		} else if (records != null) {
			service.recordGroups.remove(key);
			for (int i = 0; i < records.size(); i++) {
				DownloadRecord record = records.get(i);
				DownloadTask task = service.runningTasks.remove(record.status);
				if (task != null) {
					task.stop();
				}
				service.pendingTasks.remove(record.status);
				if (record.progress != 3 && record.progress != 4) {
					savePaused(record);
				}
			}
			service.notifications.remove(key.hashCode());
		} else {
			records = service.waitingRecords.remove(key);
			service.pendingKeys.remove(key);
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					savePaused(records.get(i));
				}
				PackageStateHelper.dispatchDownload(records.get(0), "103");
			}
		}
		service.refreshDownloads();
	}

	/** The bytes done as the record's .cfg holds them: a pause may come before the first progress tick. */
	private void readBytesDone(DownloadRecord record) {
		long[] done = DownloadConfigReader.readDownloadInfo(service, record);
		if (done != null) {
			record.startTime = done[0];
		}
	}

	private void savePaused(DownloadRecord record) {
		readBytesDone(record);
		record.progress = 2;
		record.speed = 100;
		if (record.retryCount == 0) {
			service.downloadDao.updateRecord(record.gameId, record.downloadUrl, record.startTime, record.endTime, 2, 100);
		} else {
			service.downloadDao.updatePacketRecord(record.status, record.startTime, record.endTime, 2, 100);
		}
	}
}
