/*
 * Routes download, install and follow events to the matching game list items, then refreshes the
 * adapter on the UI thread. Items are looked up in the given map by a key built from a game id
 * plus either a package name or a download url. Changes go through DownloadListUpdater helpers or
 * are written straight onto the GameItem, and each direct change is followed by posting a Runnable
 * that calls notifyDataSetChanged. The type of data depends on the event: a DownloadEventData, a
 * Bundle, an InstalledGameInfo, a DownloadRecord or a JSONArray. A mismatched type throws
 * ClassCastException. Only FOLLOW_STATE_CHANGE and HAS_UPGRADE_APP_LIST reach the upgrade check at
 * the end.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.AbsListView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.ad.DownloadListUpdater;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.ad.GameListAdapter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DownloadEventDispatcher {

	public static void dispatchEvent(EventType eventType, Object data, Map items, GameListAdapter adapter, AbsListView gameListView, Context context) {
		if (eventType == EventType.DOWNLOAD_EVENT_PAUSE || eventType == EventType.DOWNLOAD_EVENT_COMPLETE || eventType == EventType.DOWNLOAD_EVENT_ERROR || eventType == EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE
				|| eventType == EventType.DOWNLOAD_EVENT_PENDING || eventType == EventType.DOWNLOAD_EVENT_QUEUE || eventType == EventType.DOWNLOAD_EVENT_STOP || eventType == EventType.DOWNLOAD_EVENT_PREPARE) {
			// These eight status events share one handler and return without posting a notify task
			// of their own.
			DownloadListUpdater.refreshRecord(data, items, adapter, gameListView,
					context);
			return;
		} else if (eventType == EventType.DOWNLOAD_EVENT_CANCEL || eventType == EventType.DELETE_DOWNLOAD_RECORD_COMPLETE) {
			DownloadListUpdater.resetItemState(data, items, adapter, gameListView);
			// The notify is posted only after resetItemState has returned, so the redraw sees the
			// reset item.
			TaskExecutor.runOnUiThread(new CancelNotifyTask(adapter));
			return;
		} else if (eventType == EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH || eventType == EventType.DOWNLOAD_EVENT_RESUME || eventType == EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE) {
			DownloadListUpdater.refreshFromEvent((DownloadEventData) data, items, adapter, gameListView, context);
			return;
		} else if (eventType == EventType.DOWNLOAD_EVENT_RETRY) {
			DownloadListUpdater.refreshFromBundle((Bundle) data, items, adapter, gameListView, context);
			return;
		} else if (eventType == EventType.PACKAGE_EXTRACTING_DATA_PACKAGE) {
			DownloadListUpdater
					.refreshProgress((Bundle) data, items, adapter, gameListView, context);
			return;
		} else if (eventType == EventType.PACKAGE_UNINSTALLED) {
			InstalledGameInfo installedGameInfo = (InstalledGameInfo) data;
			// Uninstall events carry the InstalledGameInfo directly and are keyed by id and
			// package name; when no item matches, nothing changes and no redraw is posted.
			GameItem item = (GameItem) items.get(AppUtils.concatIdAndString(installedGameInfo.gameId, installedGameInfo.packageName));
			if (item != null) {
				item.installed = false;
				item.needUpgrade = false;
				TaskExecutor.runOnUiThread(new UninstalledNotifyTask(adapter));
			}
			return;
		} else if (eventType == EventType.PACKAGE_INSTALLED) {
			// Install events wrap the info in a Bundle under "installed_game_info", unlike
			// uninstall events; a missing entry is ignored.
			InstalledGameInfo installedGameInfo = (InstalledGameInfo) ((Bundle) data).getParcelable("installed_game_info");
			if (installedGameInfo != null) {
				GameItem item = (GameItem) items.get(AppUtils.concatIdAndString(installedGameInfo.gameId, installedGameInfo.packageName));
				if (item != null) {
					item.installed = true;
					TaskExecutor.runOnUiThread(new InstalledNotifyTask(adapter));
				}
			}
			return;
		} else if (eventType == EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE) {
			DownloadRecord record = (DownloadRecord) data;
			// This event and the silent install event are keyed by game id and download url rather
			// than package name.
			GameItem item = (GameItem) items.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
			if (item != null) {
				item.installed = false;
				item.record.progress = 3;
				item.progress = 0;
				TaskExecutor.runOnUiThread(new ClearInstallingNotifyTask(adapter));
			}
			return;
		} else if (eventType == EventType.PACKAGE_START_SILENT_INSTALL) {
			DownloadRecord record = (DownloadRecord) data;
			GameItem item = (GameItem) items.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
			if (item != null) {
				item.installed = false;
				item.record.progress = 5;
				TaskExecutor.runOnUiThread(new SilentInstallNotifyTask(adapter));
			}
			return;
		} else if (eventType == EventType.FOLLOW_STATE_CHANGE) {
			ArrayList<FollowGame> followList;
			try {
				// Any exception while parsing or applying the list is logged and swallowed, and
				// the adapter is still notified below.
				followList = InterestManager.parseFollowGames((JSONArray) data);
				if (followList != null && followList.size() > 0) {
					for (FollowGame game : followList) {
						// Each followed game is matched against every adapter item by game id, so
						// one game can update several items; items without a record are skipped.
						for (GameItem item : (List<GameItem>) adapter.getItems()) {
							if (item.record != null && item.record.gameId == game.gameId) {
								item.followed = game.followed;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
			// No return follows, so this case also runs the upgrade check below.
			TaskExecutor.runOnUiThread(new FollowStateNotifyTask(adapter));
		} else if (eventType != EventType.HAS_UPGRADE_APP_LIST) {
			return;
		}

		// 检查已安装的游戏是否有新版本
		for (Object item : items.values()) {
			GameItem gameItem = (GameItem) item;
			// An item is marked for upgrade only when a game is installed for its download url and
			// the item's versionCode is higher; e.g. record 12 against installed 10 sets
			// needUpgrade, while 10 against 10 leaves the item unchanged. getInstalledGame is
			// called twice, so it must give the same result both times.
			if (NineGameClientApplication.getInstance()
					.getRequestCenter()
					.getInstalledGame(gameItem.record.downloadUrl) != null) {
				int versionCode = NineGameClientApplication
						.getInstance().getRequestCenter()
						.getInstalledGame(gameItem.record.downloadUrl).versionCode;
				if (gameItem.record.versionCode > versionCode) {
					gameItem.installed = false;
					gameItem.needUpgrade = true;
				}
			}
		}
		// A single notify covers all items and is posted even when no item changed.
		TaskExecutor.runOnUiThread(new RefreshNotifyTask(adapter));
	}

}
