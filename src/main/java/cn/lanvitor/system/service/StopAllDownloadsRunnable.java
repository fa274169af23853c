package cn.lanvitor.system.service;

/**
 * Runs on the service worker. Stops every running game and every waiting one, saving them as
 * stopped (9, downloadPageOnly) or paused (2).
 */
class StopAllDownloadsRunnable implements Runnable {
	final DownloadService service;
	final boolean pauseOnly;
	final boolean downloadPageOnly;

	StopAllDownloadsRunnable(DownloadService service, boolean pauseOnly, boolean downloadPageOnly) {
		this.service = service;
		this.pauseOnly = pauseOnly;
		this.downloadPageOnly = downloadPageOnly;
	}

	@Override
	public void run() {
		service.finishDownloads(service.recordGroups, pauseOnly, downloadPageOnly);
		service.pendingKeys.clear();
		service.finishDownloads(service.waitingRecords, pauseOnly, downloadPageOnly);
		service.pendingTasks.clear();
	}
}
