/*
 * Carries out the download and install commands that the foreground sends to the background
 * process, chosen by message code. Records sent through ForeProcMessenger.sendMessage(int,
 * Parcelable) arrive under "parcelable_val". Codes 20002 to 20006 need the running DownloadService
 * instance; when it is null, the service is started and the command is dropped, not queued. 20001
 * always goes through a startService intent instead, so it works before the service exists.
 */
package cn.lanvitor.module.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.system.service.DownloadService;

import org.json.JSONObject;

public class DownloadMessageHandler implements ResultCallback {
	private Context context;
	private final String tag = "Messenger";

	public DownloadMessageHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onResult(int what, Bundle msgData) {
		switch (what) {
		case 20001:// 进入下载列表启动下载逻辑
			DownloadRecord record = null;
			if (msgData != null) record = (DownloadRecord) msgData.getParcelable("parcelable_val");
			// A missing bundle or key gives false, so the record is not added to the queue.
			boolean addQueue = msgData != null ? msgData.getBoolean("add_queue") : false;
			// A null record, from no bundle or no parcelable, only logs a warning.
			if (record != null) {
				Logger.debug("Ipc#Messenger download start# gameId:" + record.gameId);
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("downloadRecord", record);
				intent.putExtra("addQueue", addQueue);
				context.startService(intent);
			} else Logger.warn("Ipc#download record is null !");
			break;
		case 20002:
			if (DownloadService.instance == null) {
				Logger.warn("Ipc#DownloadService not exists , start it!#");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			// Missing keys read as 0, null or false. A null or malformed json_object string makes
			// parsing fail, that failure is caught below, and no stop happens.
			if (msgData != null) {
				int gameId = msgData.getInt("game_id");
				String pkgName = msgData.getString("pkg_name");
				boolean callJS = msgData.getBoolean("should_callback_js");
				boolean downErr = msgData.getBoolean("download_error");
				String exJson = msgData.getString("json_object");
				try {
					JSONObject jsObject = new JSONObject(exJson);
					DownloadService.instance.stopDownloadTask(gameId, pkgName, callJS, downErr, jsObject);
				} catch (Exception e) {
					Logger.error("Ipc#pause download task error# exception:" + e);
				}
			}
			break;
		case 20003:
			if (DownloadService.instance == null) {
				Logger.warn("Ipc#DownloadService not exists , start it!#");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			// Same parsing rule as 20002; any failure skips the removal.
			if (msgData != null) {
				int gameId = msgData.getInt("game_id");
				String pkgName = msgData.getString("pkg_name");
				String exJson = msgData.getString("json_object");
				try {
					JSONObject jsObject = new JSONObject(exJson);
					DownloadService.instance.removeDownloadTask(gameId, pkgName, jsObject);
				} catch (Exception e) {
					Logger.error("Ipc#resume download task error# exception:" + e);
				}
			}
			break;
		case 20004:
			if (DownloadService.instance == null) {
				Logger.warn("Ipc#DownloadService not exists , start it!#");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			DownloadRecord cancelRecord = null;
			if (msgData != null) cancelRecord = (DownloadRecord) msgData.getParcelable("parcelable_val");
			// Without a record, nothing is cancelled and nothing is logged.
			if (cancelRecord != null) {
				Logger.debug("Ipc#Messenger cancel download# gameId:" + cancelRecord.gameId);
				DownloadService.instance.cancelDownload(cancelRecord);
			}
			break;
		case 20005:
			if (DownloadService.instance == null) {
				Logger.warn("Ipc#DownloadService not exists , start it!#");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			if (msgData != null) {
				// Absent flags default to false for both arguments.
				boolean cancel = msgData.getBoolean("cancel_notify");
				boolean notPauseLoading = msgData.getBoolean("auto_stop");
				Logger.debug("Ipc#Messenger:pause all download#");
				DownloadService.instance.stopAllDownloads(cancel, notPauseLoading);
			}
			break;
		case 20006:
			if (DownloadService.instance == null) {
				Logger.warn("Ipc#DownloadService not exists , start it!#");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			// Needs no bundle, so it runs even when msgData is null.
			Logger.debug("Ipc#Messenger:resume all download#");
			DownloadService.instance.pauseAllDownloads();
			break;
		case 20007:
			if (msgData != null) {
				// The record is null when the key is absent and is passed to install as it is.
				DownloadRecord rd = (DownloadRecord) msgData.getParcelable("parcelable_val");
				NineGameClientApplication.getInstance().getUpgradeChecker().install(rd);
			}
			break;
		case 50001:// 静默安装相关工作
			if (msgData != null) {
				String path = msgData.getString("apkPath");
				String gameAmendName = msgData.getString("apkName");
				NineGameClientApplication ngc = NineGameClientApplication.getInstance();
				ngc.getUpgradeChecker().installApk(path);
				// The apkName value is placed into the resource's format string before the toast
				// is shown.
				ngc.showAnimationsToast(String.format(ngc.getResources().getString(R.string.pkgs_start_silent_install_tips_text), gameAmendName), null, 0, 0);
			}
			break;
		}
	}
}
