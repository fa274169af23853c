/*
 * Runs game downloads as an Android service. Start, stop, pause and remove requests arrive through
 * intents or public calls, and most are posted to a single worker executor whose runnables call
 * back into the package-private methods here. Records sharing a gameId and downloadUrl form one
 * group under a concatenated key, and that key's hashCode is the notification id. Each record's
 * status value keys its task in runningTasks and pendingTasks, and paused groups wait in
 * waitingRecords with their keys queued in pendingKeys. Network events from the event bus stop
 * downloads when WiFi is lost and restart them when it returns, and state changes are written to
 * DownloadDao and dispatched through PackageStateHelper.
 */
package cn.lanvitor.system.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor2;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.download.DownloadNotification;
import cn.lanvitor.module.download.DownloadTask;
import cn.lanvitor.module.download.HttpDownloader;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DownloadService extends Service implements MediaPlayer.OnCompletionListener, MessageListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
	 * alive.
	 */
	public static DownloadService instance;

	/**
	 * Games downloading at once; later ones wait in pendingKeys. The downloader allows 6
	 * connections and a task opens up to 3 range workers.
	 */
	static final int MAX_RUNNING_GAMES = 2;

	/**
	 * Live tasks keyed by each record's status value; startRecordDownload adds entries, and
	 * finishDownloads and cancelDownload stop and remove them.
	 */
	final Map<Integer, DownloadTask> runningTasks = new ConcurrentHashMap<Integer, DownloadTask>(16, 0.9f, 1);
	/**
	 * Tasks kept for reuse, keyed like runningTasks; startRecordDownload takes an entry out and
	 * resumes it instead of opening a new download.
	 */
	final Map<Integer, DownloadTask> pendingTasks = new ConcurrentHashMap<Integer, DownloadTask>(16, 0.9f, 1);
	/**
	 * Running records grouped by the AppUtils.concatIdAndString key of gameId and downloadUrl;
	 * containsRecord keeps at most one record per status value in a group.
	 */
	final Map<String, ArrayList<DownloadRecord>> recordGroups = new ConcurrentHashMap<String, ArrayList<DownloadRecord>>(16, 0.9f, 1);
	/**
	 * Keys of groups parked by pauseRecord, each added only if absent; cancelDownload removes a
	 * key together with its waitingRecords entry.
	 */
	final ConcurrentLinkedQueue<String> pendingKeys = new ConcurrentLinkedQueue<String>();
	final Map<String, ArrayList<DownloadRecord>> waitingRecords = new ConcurrentHashMap<String, ArrayList<DownloadRecord>>(16, 0.9f, 1);
	/**
	 * Keyed by the group key's hashCode, the same id given to the NotificationManager.
	 */
	final Map<Integer, Notification> notifications = new ConcurrentHashMap<Integer, Notification>(16, 0.9f, 1);

	private HttpDownloader downloader;
	NineGameClientApplication application;
	DownloadDao downloadDao;
	private final TaskExecutor2 worker = new TaskExecutor2();
	/**
	 * Last seen state; onNetworkStateChanged compares it with the current one to detect WiFi
	 * transitions, then overwrites it.
	 */
	private NetworkState networkState = NetworkState.UNAVAILABLE;

	@Override
	public void onCreate() {
		Logger.info("Download#DownloadService onCreate");
		instance = this;
		application = NineGameClientApplication.getInstance();
		downloadDao = DaoFactory.getDao(DownloadDao.class);
		// One downloader capped at 6 connections, shared by every new task started here and shut
		// down in onDestroy.
		downloader = new HttpDownloader(cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(this), 6);
		networkState = NetworkUtils.getNetworkState();
		// Started before anything below posts to it.
		worker.start();

		// networkState was just set to the current state, so this call finds no transition; the
		// WiFi-at-startup case is handled just below.
		onNetworkStateChanged();
		if (networkState == NetworkState.WIFI) {
			DownloadHelper.stopAllDownloads();
			refreshDownloads();
		}
		application.getEventBus().register(EventType.NETWORK_STATE_CHANGED, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a plain Binder with no methods of its own, so work is driven through
		// onStartCommand rather than binding.
		return new Binder();
	}

	private void startDownload(final DownloadRecord record, final boolean addQueue) {
		worker.post(new StartDownloadRunnable(this, record, addQueue));
	}

	/**
	 * Adds the record to its group and starts it, unless the group already has a record with the
	 * same status, in which case nothing happens. A record with progress 3 is stored but not
	 * started. The title is the record's own savePath when retryCount is 0, otherwise the savePath
	 * of the group's first record.
	 */
	final void enqueueDownload(DownloadRecord record) {
		String key = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
		ArrayList<DownloadRecord> records = recordGroups.get(key);
		if (records == null) {
			records = new ArrayList<DownloadRecord>();
			recordGroups.put(key, records);
		}
		if (!containsRecord(records, record)) {
			records.add(record);
			if (record.progress != 3) {
				startRecordDownload(record, record.retryCount == 0 ? record.savePath : records.get(0).savePath);
			}
		}
	}

	/**
	 * Matches on the status field only, the same value that keys runningTasks; an empty list gives
	 * false.
	 */
	private boolean containsRecord(List records, DownloadRecord record) {
		boolean isExisted = false;
		for (int j = 0; j < records.size(); j++) {
			if (((DownloadRecord) records.get(j)).status == record.status) {
				isExisted = true;
				break;
			}
		}
		return isExisted;
	}

	public void stopAllDownloads(boolean pauseOnly, boolean downloadPageOnly) {
		worker.post(new StopAllDownloadsRunnable(this, pauseOnly, downloadPageOnly));
	}

	/**
	 * Stops each record of each group, persists it and sends one event per group. The parameter
	 * shadows the field, so the final clear empties the map passed in. Example: records with
	 * startTime 30 and 50 and endTime 100 each give doneSize 80 and totalSize 200;
	 * downloadPageOnly selects state 9 and event 108, otherwise 2 and 103.
	 */
	void finishDownloads(Map<String, ArrayList<DownloadRecord>> recordGroups, boolean pauseOnly, boolean downloadPageOnly) {
		for (Map.Entry<String, ArrayList<DownloadRecord>> entry : recordGroups.entrySet()) {
			int notifyId = entry.getKey().hashCode();
			ArrayList<DownloadRecord> records = entry.getValue();
			int state = downloadPageOnly ? 9 : 2;
			if (records != null && records.size() > 0) {
				long totalSize = 0;
				long doneSize = 0;
				for (int j = 0; j < records.size(); j++) {
					DownloadRecord record = records.get(j);
					DownloadTask task = runningTasks.get(record.status);
					// Also true for a record whose startTime and endTime are both 0.
					if (record.startTime >= record.endTime) {
						record.wifiOnly = true;
					}

					if (task != null) {
						task.stop();
						runningTasks.remove(record.status);
					}
					// speed 200 marks a stop made off WiFi; updatePausedNotification reads it to
					// choose the WiFi-interrupted text.
					if (downloadPageOnly && NetworkState.WIFI != NetworkUtils.getNetworkState()) {
						record.speed = 200;
					} else {
						record.speed = 100;
					}
					// Records with retryCount 0 are updated by gameId and downloadUrl, others by
					// status; pauseRecord, cancelDownload and startRecordDownload use the same
					// split.
					if (record.retryCount == 0) {
						downloadDao.updateRecord(record.gameId, record.downloadUrl, record.startTime, record.endTime, state, record.speed);
					} else {
						downloadDao.updatePacketRecord(record.status, record.startTime, record.endTime, state, record.speed);
					}
					doneSize += record.startTime;
					totalSize += record.endTime;
				}
				DownloadRecord record = records.get(0);
				// Otherwise the stored notification is rewritten as paused and then re-posted by
				// removeNotification, so these two calls must stay in this order.
				if (pauseOnly) {
					removeNotification(notifyId, true);
				} else {
					updatePausedNotification(notifyId, records);
					removeNotification(notifyId, false);
				}
				if (downloadPageOnly) {
					record.progress = 9;
					PackageStateHelper.dispatchDownloadEvent(record, "108", doneSize, totalSize);
				} else {
					record.progress = 2;
					PackageStateHelper.dispatchDownloadEvent(record, "103", doneSize, totalSize);
				}
			}
		}
		recordGroups.clear();
	}

	public void stopDownloadTask(int gameId, String packageName, boolean isUserClick,
								 boolean removeInstallPackage, JSONObject jso) {
		Logger.debug("Download#stopDownloadTask");
		worker.post(new StopDownloadTaskRunnable(this, gameId, packageName, removeInstallPackage));
	}

	public void stopDownloadTask(int gameId, String packageName, boolean isUserClick, boolean removeInstallPackage) {
		stopDownloadTask(gameId, packageName, isUserClick, removeInstallPackage, null);
	}

	/**
	 * Puts the record in state 8, parks it under its key in waitingRecords and queues the key
	 * once, then cancels its progress notification and sends a 101 event. A record whose status
	 * already waits is not added twice, but a missing key is still queued.
	 */
	void pauseRecord(String key, DownloadRecord record) {
		ArrayList<DownloadRecord> waitingRecordList = waitingRecords.get(key);
		record.progress = 8;
		if (record.retryCount == 0) {
			downloadDao.updateRecord(record.gameId, record.downloadUrl, record.startTime, record.endTime, 8);
		} else {
			downloadDao.updatePacketRecord(record.status, record.startTime, record.endTime, 8);
		}
		if (waitingRecordList == null) {
			ArrayList<DownloadRecord> list = new ArrayList<DownloadRecord>();
			list.add(record);
			waitingRecords.put(key, list);
			if (!pendingKeys.contains(key)) {
				pendingKeys.add(key);
			}
		} else {
			if (!containsRecord(waitingRecordList, record)) {
				waitingRecordList.add(record);
			}
			if (!pendingKeys.contains(key)) {
				pendingKeys.add(key);
			}
		}
		application.getNotificationManager().cancel(AppUtils.concatIdAndString(record.gameId, record.downloadUrl).hashCode());
		PackageStateHelper.dispatchDownload(record, "101");
	}

	/**
	 * Does nothing unless a notification is stored for the id. It edits that Notification in place
	 * without posting it; removeNotification with remove false posts it. The percent comes from
	 * the summed startTime and endTime of all records and is cast to int for the bar.
	 */
	private void updatePausedNotification(int id, List<DownloadRecord> records) {

		Notification notification = notifications.get(id);
		if (notification != null) {
			application.getNotificationManager().cancel(id);
			double percent;
			long doneSize = 0;
			long totalSize = 0;
			for (DownloadRecord record : records) {
				doneSize += record.startTime;
				totalSize += record.endTime;
			}
			percent = JsonUtils.percent(doneSize, totalSize);

			DownloadNotification view = new DownloadNotification(application);
			notification.icon = R.drawable.notification_icon;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			view.title = records.get(0).savePath;
			view.progress = (int) percent;
			view.progressVisibility = View.VISIBLE;
			view.buttonVisibility = View.VISIBLE;
			// The label means continue; action 2, set below, is handled as a resume in
			// handleNotifyAction.
			view.buttonText = "继续";
			view.time = JsonUtils.formatTime(notification.when);
			view.statusIconRes = R.drawable.icon_notify_pause;

			// The texts mean download paused with WiFi interrupted, and plain paused.
			if (records.get(0).speed == 200) {
				notification.tickerText = records.get(0).savePath + " " + "暂停下载(WiFi中断)";
				view.text1 = "已暂停(WiFi中断)";
			} else {
				notification.tickerText = records.get(0).savePath + " " + "暂停下载";
				view.text1 = "已暂停";
			}
			view.text2 = JsonUtils.formatPercent(percent);
			view.setActionIntent(2, records.get(0).gameId, records.get(0).downloadUrl);
			notification.contentView = view.buildRemoteViews();
		}
	}

	public void removeDownloadTask(final int gameId, final String packageName) {
		removeDownloadTask(gameId, packageName, null);
	}

	public void removeDownloadTask(final int gameId, final String packageName, JSONObject jso) {
		worker.post(new RemoveDownloadTaskRunnable(this, gameId, packageName));
	}

	/**
	 * Loads unfinished records on the calling thread and posts one removal per record, passing its
	 * downloadUrl as the packageName argument; a null list or null entry is skipped.
	 */
	public void pauseAllDownloads() {
		List<DownloadRecord> list = downloadDao.loadUnfinishedRecords();
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				DownloadRecord dl = list.get(i);
				if (null != dl) {
					removeDownloadTask(dl.gameId, dl.downloadUrl);
				}
			}
		}
	}

	/**
	 * Runs on the calling thread, not the worker. Running records are searched first, waiting ones
	 * only as a fallback. A record found in neither still gets its notification cancelled, the
	 * cancel broadcast, install state 2 and a posted refresh.
	 */
	public void cancelDownload(DownloadRecord record) {
		String key = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
		List<DownloadRecord> records = recordGroups.get(key);
		// not running: take the records out of the waiting queue instead
		if (records == null && waitingRecords.containsKey(key)) {
			pendingKeys.remove(key);
			records = waitingRecords.remove(key);
		}

		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				DownloadRecord r = records.get(i);
				DownloadTask task = runningTasks.get(r.status);
				// Each record gets state 2 and speed 100, and its task is stopped and dropped
				// before the state is persisted.
				r.progress = 2;
				r.speed = 100;
				if (task != null) {
					task.stop();
					runningTasks.remove(r.status);
				}
				if (r.retryCount == 0) {
					downloadDao.updateRecord(r.gameId, r.downloadUrl, r.startTime, r.endTime, 2);
				} else {
					downloadDao.updatePacketRecord(r.status, r.startTime, r.endTime, 2);
				}
			}
			recordGroups.remove(key);
		}

		removeNotification(key.hashCode(), true);
		// Sends the record passed in, not the stored group records.
		BackProcMessenger.sendParcelable(EventType.DOWNLOAD_EVENT_CANCEL.ordinal(), record);
		PackageStateHelper.notifyInstallState(record, 2);
		refreshDownloads();
		PullUpManager.removePullUpGameId(record.gameId);
		PullUpManager.removeShowedGameId(record.gameId);
	}

	final void refreshDownloads() {
		worker.post(new RefreshDownloadsRunnable(this));
	}

	/**
	 * Persists state 0, then resumes a task from pendingTasks or opens a new one through the
	 * downloader, and registers it in runningTasks under the record's status. Any exception is
	 * logged and not rethrown, so callers see no failure.
	 */
	void startRecordDownload(DownloadRecord record, String downloadNameTitle) {
		try {
			DownloadTask task = pendingTasks.remove(record.status);
			record.progress = 0;
			record.speed = 100;

			if (record.retryCount == 0) {
				downloadDao.updateRecord(record.gameId, record.downloadUrl, record.startTime, record.endTime,
						0);
			} else {
				downloadDao.updatePacketRecord(record.status,
						record.startTime, record.endTime,
						0);
			}

			if (task != null) {
				// A reused task keeps its DownloadNotifier; pointing it at the new record sends
				// progress there. For retryCount other than 0, startTime and endTime are first
				// copied from the notifier's previous record.
				DownloadNotifier notifier = (DownloadNotifier) task.getListener();
				if (record.retryCount == 0) {
					notifier.dr = record;
				} else {
					record.startTime = notifier.dr.startTime;
					record.endTime = notifier.dr.endTime;
					notifier.dr = record;
				}
				// Re-registers the notifier's notification so removeNotification and
				// updatePausedNotification can find it by the group key's hashCode.
				notifications.put(AppUtils.concatIdAndString(record.gameId, record.downloadUrl).hashCode(), notifier.notification);
				task.startAsync(true);
			} else {
				task = downloader.startDownload(record.md5, record.label,
						new DownloadNotifier(this, record, downloadNameTitle), false, true, true);
			}
			runningTasks.put(record.status, task);
			// Fields missing from the totals JSON count as 0 in the 100 event.
			JSONObject jso = downloadDao.getTotalProgress(record.gameId, record.downloadUrl);
			PackageStateHelper.dispatchDownloadEvent(record, "100",
					jso.has("downloadBytes") ? jso.getLong("downloadBytes") : 0,
					jso.has("downloadLength") ? jso.getLong("downloadLength") : 0);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Installs only when auto_install is true, which is also its default when unset; a refresh is
	 * posted either way.
	 */
	final void onDownloadFinished(DownloadRecord record) {
		if (application.getPrefs().getBoolean("auto_install", true)) {
			application.getUpgradeChecker().install(record);
		}
		refreshDownloads();
	}

	/**
	 * The stored state must be compared before it is overwritten at the end, or no transition
	 * would be seen. Example: a non-WiFi state to WIFI stops everything via DownloadHelper and
	 * posts a refresh; WIFI to any other state with running tasks calls stopAllDownloads(false,
	 * true), giving state 9 and speed 200.
	 */
	private void onNetworkStateChanged() {
		NetworkState currentState = NetworkUtils.getNetworkState();
		// 手机网络切换到wifi
		if (networkState != NetworkState.WIFI && currentState == NetworkState.WIFI) {
			DownloadHelper.stopAllDownloads();
			refreshDownloads();
		}

		Logger.debug("Download#LastNetworkState: %s, %s", networkState, currentState.toString());
		// wifi切换到手机网络或者没网，停止所有任务
		if (networkState == NetworkState.WIFI && currentState != NetworkState.WIFI && runningTasks.size() > 0) {
			stopAllDownloads(false, true);
		}
		networkState = currentState;
	}

	@Override
	public void handleMessage(Message2 msg) {
		// Only the event registered in onCreate is acted on; other messages are ignored.
		switch (msg.what) {
			case NETWORK_STATE_CHANGED:
				onNetworkStateChanged();
				break;
		}
	}

	/**
	 * Always drops the stored entry. With remove true the id is cancelled even if nothing was
	 * stored; with false the stored notification, if any, is posted again under the same id.
	 */
	private void removeNotification(int id, boolean remove) {
		Notification notification = notifications.remove(Integer.valueOf(id));
		if (remove) {
			application.getNotificationManager().cancel(id);
		} else if (notification != null) {
			application.getNotificationManager().notify(id, notification);
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		player.release();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (!worker.isAlive()) {
			worker.start();
		}
		Logger.debug("Download#onStartCommand");
		if (intent != null) {
			// A downloadRecord extra takes priority over notify_btn_action; a null intent is
			// ignored.
			if (intent.hasExtra("downloadRecord")) {
				startDownload(
						(DownloadRecord) intent.getParcelableExtra("downloadRecord"),
						intent.getBooleanExtra("addQueue", false));
			} else if (intent.hasExtra("notify_btn_action")) {
				handleNotifyAction(intent);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Handle action comes from notification.
	 */
	private void handleNotifyAction(Intent intent) {
		// A missing gameId becomes -1 and is passed on. Action 1 stops as a user click, 2 and 3
		// resume, 4 and 5 record a statistic and install the stored record if found; any other
		// value does nothing.
		int gameId = intent.getIntExtra("gameId", -1);
		String pkgName = intent.getStringExtra("pkgName");
		switch (intent.getIntExtra("notify_btn_action", 0)) {
			case 1:
				stopDownloadTask(gameId, pkgName, true, false);
				break;
			case 2:
			case 3:
				DownloadHelper.resumeDownloadById(gameId, pkgName);
				break;
			case 4:
			case 5:
				StatisticsManager.getInstance().addStat("btn_install`tzl`" + gameId + "`");
				DownloadRecord record = downloadDao.findRecord(gameId, pkgName);
				if (null != record) {
					application.getUpgradeChecker().install(record);
				}
				break;
		}
	}

	/**
	 * Clears instance first, then posts a stop with pauseOnly and downloadPageOnly set, which in
	 * finishDownloads cancels each group's notification and persists state 9.
	 */
	@Override
	public void onDestroy() {
		Logger.debug("Download#onDestroy");
		instance = null;
		stopAllDownloads(true, true);
		// Tells the other process the service is ending, with no record attached.
		BackProcMessenger.sendParcelable(EventType.DOWNLOADED_SERVICE_KILLED.ordinal(), (Parcelable) null);
		application.getEventBus().unregisterAll(this);
		downloader.shutdown();
		worker.quit();
	}
}
