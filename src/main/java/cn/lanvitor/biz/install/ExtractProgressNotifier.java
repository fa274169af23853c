/*
 * Follows the progress of a data-package extraction and mirrors it to an ongoing notification, to
 * the background-process messenger and to package-state dispatches. onStart must run first,
 * because it creates the notification and builder that onProgress later updates in place. onPause
 * closes out the extraction: it marks the record done in prefs, installs it and saves a Packet
 * row. onFinish reports failure and picks the error code from the storage check.
 */
package cn.lanvitor.biz.install;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.biz.listener.ProgressListener;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.FileUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.PacketDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadNotification;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

import java.io.File;

class ExtractProgressNotifier implements ProgressListener {
	final PackageInstaller owner;
	
	final DownloadRecord record;
	final int notificationId;
	
	final DownloadRecord packRecord;
	final File extractDir;
	
	private Notification notification;
	private DownloadNotification notificationBuilder;
	
	/**
	 * Holds the last whole percent shown; it starts at -1 so that a first report of 0 still
	 * publishes.
	 */
	private int lastProgress;
	
	ExtractProgressNotifier(PackageInstaller owner, DownloadRecord record, int notificationId, DownloadRecord packRecord, File outputDir) {
		this.owner = owner;
		this.record = record;
		this.notificationId = notificationId;
		
		this.packRecord = packRecord;
		this.extractDir = outputDir;
		
		lastProgress = -1;
	}

	@Override
	public void onStart() {
		// These fixed values, not the extraction percent, go on the record; the percent travels
		// separately in the Bundle in onProgress.
		record.progress = 6;
		record.speed = 100;
		BackProcMessenger.sendParcelable(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE.ordinal(), record);
		
		notification = new Notification();
		notificationBuilder = new DownloadNotification(owner.app);
		notification.icon = R.drawable.notification_icon; 
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.tickerText = record.savePath + " 数据包开始解压";
		
		notification.contentIntent = owner.app.getDownloadPendingIntent();
		notificationBuilder.title = record.savePath;
		notificationBuilder.text1 = "数据包解压中...";
		notificationBuilder.indeterminateVisibility = View.GONE;
		notificationBuilder.progressVisibility = View.VISIBLE;
		notificationBuilder.buttonVisibility = View.GONE;
		notificationBuilder.networkIconVisibility = View.GONE;
		notificationBuilder.text1Visibility = View.VISIBLE;
		notificationBuilder.text2Visibility = View.GONE;
		notificationBuilder.statusIconRes = R.drawable.icon_notify_install;
		notificationBuilder.time = JsonUtils.formatTime(System.currentTimeMillis());
		notification.contentView = notificationBuilder.buildRemoteViews();
		
		owner.app.getNotificationManager().notify(notificationId, notification);
	}

	@Override
	public void onProgress(double progress) {
		// Reports above 100 are dropped without updating anything.
		if (progress > 100) {
			return;
		}
		// This compares the int last value with the raw double, so any fraction counts as a
		// change: with lastProgress 42, a report of 42.5 still re-notifies and stores 42 again,
		// and only an exact 42.0 is skipped.
		if (lastProgress != progress) {
			lastProgress = (int)progress;
			
			Bundle data = new Bundle();
			data.putParcelable("download_record", record);
			data.putInt("progress", lastProgress);
			BackProcMessenger.sendParcelable(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE.ordinal(), data);
			
			record.progress = 6;
			record.speed = 100;
			PackageStateHelper.dispatchDownload(record, "205");
			
			// The progress bar uses the truncated int, while text2 formats the raw double.
			notificationBuilder.progress = lastProgress;
			Logger.debug("Pkg#onProgressUpdate tvNotifText1 " + progress);
			notificationBuilder.text2 = JsonUtils.formatPercent(progress);
			Logger.debug("Pkg#onProgressUpdate tvNotifText2 " + notificationBuilder.text2);
			notificationBuilder.text2Visibility = View.VISIBLE;
			notification.contentView = notificationBuilder.buildRemoteViews();
			notification.flags = Notification.FLAG_NO_CLEAR;
			
			owner.app.getNotificationManager().notify(notificationId, notification);
		}
	}

	@Override
	public void onPause() {
		owner.app.getNotificationManager().cancel(notificationId);
		// commit writes synchronously, keyed by download URL, before install is started.
		owner.app.getPrefs().edit().putBoolean("pref_extracted_data_package_" + record.downloadUrl, true).commit();
		StatisticsManager.getInstance().addStat("installdpsuccess`" + packRecord.gameId + "`" + packRecord.packageName + "`");
		
		// The zip's first entry name is read before install runs and is stored in the saved
		// Packet.
		String firstEntryName = FileUtil.readZipFirstEntryName(packRecord.label);
		owner.install(record);
		
		Packet packet = new Packet(packRecord.status, packRecord.gameId, packRecord.downloadUrl, packRecord.savePath, firstEntryName, packRecord.fileName, packRecord.iconUrl, packRecord.endTime);
		PacketDao packetDao = DaoFactory.getDao(PacketDao.class);
		packetDao.savePacket(packet);
	}

	@Override
	public void onFinish() {
		// Deletes the directory named by the zip's first entry inside extractDir; this is skipped
		// when the name is null.
		String parentDir = FileUtil.readZipFirstEntryName(packRecord.label);
		if (parentDir != null) {
			File dir = new File(extractDir, parentDir);
			JsonUtils.deleteFile(dir, true);
		}
		
		Pair storage = JsonUtils.getExternalStorageStatus();
		// Example: first 50,000 and second 100,000 give 152,400 > 100,000, so speed becomes 501
		// and the stat suffix is ribz. A null Pair, or first 0 with second 200,000, falls through
		// to speed 400 and wz.
		if (storage != null && (Long) storage.first + 102400L > (Long) storage.second) {
			// 存储空间不足
			record.speed = 501;
			
			owner.showInstallNotification(record.savePath + " 数据包解压失败", "数据包解压失败(存储空间不足)", notificationId, record, true);
			StatisticsManager.getInstance().addStat("installdpfailed`" + packRecord.gameId + "`" + packRecord.packageName + "`ribz");
		} else {
			record.speed = 400;
			
			owner.showInstallNotification(record.savePath + " 数据包解压失败", "数据包解压失败", notificationId, record, true);
			StatisticsManager.getInstance().addStat("installdpfailed`" + packRecord.gameId + "`" + packRecord.packageName + "`wz");
		}
		
		record.progress = 4;
		PackageStateHelper.dispatchDownload(record, "206");
		
		// Persists the failure in the data service whichever branch ran, after the dispatch with
		// progress 4.
		owner.dataService.updateRecord(record.gameId, record.downloadUrl, -1, -1, 3, 400);
	}
	
}
