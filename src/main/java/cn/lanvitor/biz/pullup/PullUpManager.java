/*
 * Finds quick-download APK files left in shared download folders, and turns their file names into
 * page launches and game downloads. scanQuickDownloadFiles fills quickDownloadFiles and raises
 * scanFinished; processQuickDownloads waits for that flag, sorts the files and hands them to a
 * QuickDownloadTask, which calls back into startMainActivity and the handle methods. A type-1
 * launch queues an entry in pendingGameInfos, and addQuickDownloadInfo fills it in with server
 * data before the downloads start. Game ids are also kept in shared preferences as "_id_" tokens
 * joined end to end, which the static helpers read and edit.
 */
package cn.lanvitor.biz.pullup;

import cn.lanvitor.biz.util.InstalledAppsCollector;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;

import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.page.PageId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PullUpManager {
	/**
	 * Both name patterns in collectApkFiles and the gid cut in QuickDownloadTask rely on file
	 * names starting with this prefix.
	 */
	public static String APK_PREFIX = "ninegame_";
	/**
	 * 单例
	 */
	private static PullUpManager sInstance = null;
	/**
	 * Filled by collectApkFiles; processQuickDownloads hands this list to the task and then sets
	 * the field to null, so the task owns it from then on.
	 */
	private List quickDownloadFiles = new ArrayList();
	/**
	 * Entries of the form {gameId, overrideChId, gameInfo}, added by startMainActivity with an
	 * empty gameInfo and completed by addQuickDownloadInfo.
	 */
	private List pendingGameInfos = new ArrayList();
	/**
	 * Set by every path through scanQuickDownloadFiles and polled by processQuickDownloads.
	 */
	private boolean scanFinished = false;

	/**
	 * 实例化
	 */
	public synchronized static PullUpManager getInstance() {
		// Lazy creation under the class lock, so concurrent first callers share one instance.
		if (sInstance == null) {
			sInstance = new PullUpManager();
		}
		return sInstance;
	}

	/**
	 * quickDownload 从sdcard读取
	 */
	public boolean scanQuickDownloadFiles() {
		scanFinished = false;
		boolean result = false;
		// The flag key includes the app version name, so the scan runs again after a version
		// change even if an earlier version already did it.
		if (!NineGameClientApplication.getInstance().getPrefs().getBoolean(
				"pref_quick_downloaded" + InstalledAppsCollector.getVersionName(NineGameClientApplication.getInstance()), false)) { // 扫描sd卡(未下载过)
			Logger.debug("%s have not start quick download", "PullUp#");
			// Seven public download folders of common browsers and apps; only the top level of
			// each is searched.
			List fileList = new ArrayList();
			String downloadPath1 = Environment.getExternalStoragePublicDirectory("Download").getAbsolutePath();
			String downloadPath2 = Environment.getExternalStoragePublicDirectory("UCDownloads").getAbsolutePath();
			String downloadPath3 = Environment.getExternalStoragePublicDirectory("360Browser/download")
					.getAbsolutePath();
			String downloadPath4 = Environment.getExternalStoragePublicDirectory("QQBrowser").getAbsolutePath();
			String downloadPath5 = Environment.getExternalStoragePublicDirectory("download").getAbsolutePath();
			String downloadPath6 = Environment.getExternalStoragePublicDirectory("baidu/flyflow/downloads")
					.getAbsolutePath();
			String downloadPath7 = Environment.getExternalStoragePublicDirectory("com.eg.android.AlipayGphone/downloads")
					.getAbsolutePath();
			fileList.add(downloadPath1);
			fileList.add(downloadPath2);
			fileList.add(downloadPath3);
			fileList.add(downloadPath4);
			fileList.add(downloadPath5);
			fileList.add(downloadPath6);
			fileList.add(downloadPath7);
			for (Iterator i = fileList.iterator(); i.hasNext();)
				collectApkFiles(new File((String) i.next()));

			// Returns true only when at least one file matched; scanFinished is raised on every
			// path so a waiting processQuickDownloads can go on.
			if ((quickDownloadFiles != null) && (quickDownloadFiles.size() > 0)) {
				Logger.debug("%s exist quick download, size:%d", "PullUp#",
						Integer.valueOf(quickDownloadFiles.size()));
				scanFinished = true;
				result = true;
			} else {
				Logger.debug("%s not exist quick download", "PullUp#");
				scanFinished = true;
				result = false;
			}
		} else {
			scanFinished = true;
			result = false;
		}
		return result;
	}

	/**
	 * 处理扫描到的极速下载文件
	 */
	public void processQuickDownloads() {
		// Polls every 100 ms; until a scan has set scanFinished, this loop does not return.
		while (!scanFinished) {
			SystemClock.sleep(100L);
		}
		if ((quickDownloadFiles != null) && (quickDownloadFiles.size() > 0)) {
			// Oldest first, so the task's files.get(size - 1) picks the most recently modified
			// file.
			Collections.sort(quickDownloadFiles, new FileModifiedComparator(this));
			// The flag is written before the task runs, so later scans under this version are
			// skipped even if handling fails.
			NineGameClientApplication.getInstance().getPrefs()
					.edit()
					.putBoolean(
							"pref_quick_downloaded" + InstalledAppsCollector.getVersionName(NineGameClientApplication.getInstance()),
							true).commit();
			List quickDownloadFilesOld = quickDownloadFiles;
			TaskExecutor.execute(new QuickDownloadTask(this, quickDownloadFilesOld));
			quickDownloadFiles = null;
		}
	}

	/**
	 * Builds a type-4 launch from the split name (infos[1] type, infos[2] scene id) and deletes
	 * every file in the batch, not only the one the name came from.
	 */
	void handleSceneFiles(String[] infos, List<File> fileArr) {
		PullUpInfo info = new PullUpInfo();
		info.type = Integer.parseInt(infos[1]);
		info.sceneId = Long.parseLong(infos[2]);
		info.sourceType = 0;
		startMainActivity(info);
		for (File f : fileArr) {
			f.delete();
		}
	}

	/**
	 * Same as handleSceneFiles, but infos[2] is read as ucId for the type 5, 6 and 7 activity
	 * pages.
	 */
	final void handleDownloadFiles(String[] infos, List<File> fileArr) {
		PullUpInfo info = new PullUpInfo();
		info.type = Integer.parseInt(infos[1]);
		info.ucId = Integer.parseInt(infos[2]);
		info.sourceType = 0;
		startMainActivity(info);
		for (File f : fileArr) {
			f.delete();
		}
	}

	public void addQuickDownloadInfo(JSONObject gameInfo) {
		if (gameInfo == null) {
			return;
		}
		// With nothing pending, the server data is wrapped as {gameInfo, gameId} and downloaded at
		// once.
		if ((pendingGameInfos == null) || (pendingGameInfos.size() == 0)) {
			Logger.debug("%s get quick download info from server:%s", "PullUp#", gameInfo.toString());
			try {
				JSONObject json = new JSONObject();
				json.put("gameInfo", gameInfo);
				int gameId = gameInfo.getJSONObject("base").getInt("gameId");
				json.put("gameId", gameId);
				startQuickDownload(json);
			} catch (JSONException e) {
				Logger.error("%s add quick download from socket server exception:%s", "PullUp#", e);
			}
		} else {
			try {
				JSONObject json = null;
				int gameId = gameInfo.getJSONObject("base").getInt("gameId");
				boolean pending = false;
				// Fills each pending entry whose gameId matches, carrying its overrideChId into
				// the apk info; any other entry that still has an empty gameInfo keeps the batch
				// waiting.
				for (Iterator i = pendingGameInfos.iterator(); i.hasNext();) {
					json = (JSONObject) i.next();
					if ((json.has("gameId")) && (json.getInt("gameId") == gameId)) {
						GameInfo info = new GameInfo(gameInfo);
						String userChannel = JsonUtils.getString(json, "overrideChId");
						info.getApkInfo().put("overrideChId", (Object) userChannel);
						json.put("gameInfo", info.getGameInfo().getJson());
					} else {
						if (json.getJSONObject("gameInfo").length() == 0)
							pending = true;
					}
				}
				// Example: pending [A, B], both empty; data for A fills A but B is still empty, so
				// nothing starts; data for B then fills B, A is complete, so B and then A start
				// and the list resets.
				if (!pending) {
					int i;
					for (i = pendingGameInfos.size() - 1; i > -1; i--) {
						json = (JSONObject) pendingGameInfos.get(i);
						startQuickDownload(json);
					}
					pendingGameInfos = new ArrayList();
				}
			} catch (JSONException e) {
				Logger.error("%s add quick download from scan sdcard JSONException:%s", "PullUp#", e);
			}
		}
	}

	public void startQuickDownload(JSONObject gameInfo) {
		try {
			// The game id also goes into the stat record; a missing gameId throws JSONException,
			// which is logged and no download starts.
			DownloadHelper.startDownload(
					AppUtils.buildSharedParams(gameInfo,
							StatReporter.buildStatJson("btn_down", "xqy_gsxz", gameInfo.getInt("gameId") + "", "")),
					false);
		} catch (JSONException e) {
			Logger.error("%s add quick download start download JSONException:%s", "PullUp#", e);
		}
	}

	private void collectApkFiles(File root) {
		if (root == null) {
			return;
		}
		try {
			File[] files = root.listFiles();
			if ((files != null) && (files.length > 0)) {
				for (File file : files) {
					// Both matches below also require the name to start with APK_PREFIX; files
					// that match neither pattern are ignored.
					file.getName().split("_");
					if (file.isDirectory()) {
						Logger.debug("%s getApkList file isDirectory, file path:%s", "PullUp#", file.getPath());
					} else if ((file.getName().startsWith(APK_PREFIX))
							&& (Pattern.matches("^(.*)_(\\d)_(\\d+)(.apk)$", file.getName()))) {
						Logger.debug("%s getApkList file is not Directory, add to file list", "PullUp#");
						String gameId = stripExtension(file.getName());
						// Stripping ".apk" and splitting on "_" must leave at least three parts,
						// the ones QuickDownloadTask reads as prefix, type and id.
						String[] ids = gameId.split("_");
						if ((ids != null) && (ids.length >= 3)) {
							quickDownloadFiles.add(file);
						}
					} else if ((file.getName().startsWith(APK_PREFIX))
							&& (Pattern.matches(
									"ninegame_g\\d{1}b\\d{2}m\\d{2}([a-zA-Z0-9_%=\u4e00-\u9fa5]{0,201})[a-zA-Z0-9]{4}(.apk)$",
									file.getName()))) {
						quickDownloadFiles.add(file);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("%s getApkList Exception:%s", "PullUp#", e);
		}
	}

	public static void addShowedGameId(int gameId) {
		Logger.debug("%s addedShowed gameId:d%", "PullUp#", Integer.valueOf(gameId));
		SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
		String gameIds = prefs.getString("pref_key_from_notifictions_browser_showed", "");
		// Appends the token without checking for an existing one, so the same id can appear more
		// than once.
		gameIds = gameIds + gameIdToken(gameId);
		prefs.edit().putString("pref_key_from_notifictions_browser_showed", gameIds).commit();
	}

	public static void removeShowedGameId(int gameId) {
		NineGameClientApplication application = NineGameClientApplication.getInstance();
		String gameIdToken = gameIdToken(gameId);
		String gameIds = application.getPrefs().getString("pref_key_from_notifictions_browser_showed", "");
		// replace drops every copy of the token, so ids added twice by addShowedGameId are removed
		// together.
		gameIds = gameIds.replace(gameIdToken, "");
		application.getPrefs().edit().putString("pref_key_from_notifictions_browser_showed", gameIds).commit();
		Logger.debug("%s after remove gameId from show, is gameId for quickDownload:%s", "PullUp#", application
				.getPrefs().getString("pref_key_from_notifictions_browser_showed", ""));
	}

	public static boolean isGameIdForQuickDownload(int gameId) {
		String gameIdFromBrowser = NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_key_from_notifictions_browser", "");
		Logger.debug("%s isGameIdForQuickDownload, gameIdFromBrowser:%s, gameId:%d", "PullUp#", gameIdFromBrowser,
				Integer.valueOf(gameId));
		// The length > 1 check makes an empty or one-character value count as no ids stored.
		if ((gameIdFromBrowser != null) && (gameIdFromBrowser.length() > 1)
				&& gameIdFromBrowser.contains(gameIdToken(gameId))) {
			return true;
		}
		return false;
	}

	public static boolean isGameIdForPullUpDownload(int gameId) {
		String gameIdFromBrowser = NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_key_from_pullup_download", "");
		Logger.debug("%s isGameIdForPullUpDownload, gameIdFromBrowser:%s, gameId:%d", "PullUp#", gameIdFromBrowser,
				Integer.valueOf(gameId));
		if ((gameIdFromBrowser != null) && (gameIdFromBrowser.length() > 1)
				&& gameIdFromBrowser.contains(gameIdToken(gameId))) {
			return true;
		}
		return false;
	}

	/**
	 * Ids are put at the front of this value (see reportAndStart and QuickDownloadTask), so a
	 * match at the start means the id was the latest one added.
	 */
	public static boolean isLastForQuickDownload(int gameId) {
		String gameIdFromBrowser = NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_key_from_notifictions_browser", "");
		boolean isLast = false;
		if ((gameIdFromBrowser != null) && (gameIdFromBrowser.length() > 1)
				&& gameIdFromBrowser.startsWith(gameIdToken(gameId))) {
			isLast = true;
		}
		Logger.debug("%s isLastForQuickDownload, gameid:%s, isLastForQuickDownload:%b", "PullUp#",
				Integer.valueOf(gameId), Boolean.valueOf(isLast));
		return isLast;
	}

	public static void removeBrowserGameId(int gameId) {
		NineGameClientApplication application = NineGameClientApplication.getInstance();
		String gameIdToken = gameIdToken(gameId);
		String gameIds = application.getPrefs().getString("pref_key_from_notifictions_browser", "");
		gameIds = gameIds.replace(gameIdToken, "");
		application.getPrefs().edit().putString("pref_key_from_notifictions_browser", gameIds).commit();
		// Clearing a browser id also clears it from the showed list.
		removeShowedGameId(gameId);
		Logger.debug("%s after remove gameId from share, is gameId for quickDownload:%s", "PullUp#", application
				.getPrefs().getString("pref_key_from_notifictions_browser", ""));
	}

	public static void removePullUpGameId(int gameId) {
		NineGameClientApplication application = NineGameClientApplication.getInstance();
		String gameIdToken = gameIdToken(gameId);
		String gameIds = application.getPrefs().getString("pref_key_from_pullup_download", "");
		gameIds = gameIds.replace(gameIdToken, "");
		application.getPrefs().edit().putString("pref_key_from_pullup_download", gameIds).commit();
		// Clearing a pull-up id also clears it from the showed list.
		removeShowedGameId(gameId);
		Logger.debug("%s after remove gameId from share, is gameId for quickDownload:%s", "PullUp#", application
				.getPrefs().getString("pref_key_from_pullup_download", ""));
	}

	public static String stripExtension(String filename) {
		if ((filename == null) || (filename.length() <= 0)) {
			return filename;
		}
		// Cuts at the last dot, so "a.b.apk" gives "a.b"; a name with no dot comes back unchanged.
		int pos = filename.lastIndexOf('.');
		if ((pos > -1) && (pos < filename.length())) {
			return filename.substring(0, pos);
		}
		return filename;
	}

	public static String gameIdToken(int gameId) {
		// Underscores on both sides keep one id from matching inside another: "_12_" is not found
		// in "_112_".
		return "_" + gameId + "_";
	}

	/**
	 * 统计打开App，以及启动MainActivity
	 */
	public void startMainActivity(PullUpInfo info) {
		NineGameClientApplication application = NineGameClientApplication.getInstance();
		String pageUrl = "";
		Logger.debug("%s startMainActivity", "PullUp#");
		switch (info.type) {
		// Type 1 queues a pending download with an empty gameInfo for addQuickDownloadInfo to
		// complete, then opens the game detail page through the URL mapper.
		case 1:
			try {
				JSONObject gameInfo = new JSONObject();
				gameInfo.put("gameId", info.gameId);
				gameInfo.put("overrideChId", info.getChannel());
				gameInfo.put("gameInfo", new JSONObject());
				pendingGameInfos.add(gameInfo);
			} catch (JSONException e) {
				Logger.error("%s startMainActivity get JSONException:%s", "PullUp#", e);
			}

			String pageUrl1 = "file://" + application.getHtmlDir() + "/game/detail.html?gameId=" + info.gameId;
			pageUrl1 = application.getUrlMapper().mapUrl(pageUrl1);
			PageRouter.openPageForQuickDownload(PageId.PAGE_ID_GAME_DETAIL, pageUrl1);
			break;
		// Type 4 opens the gift detail page for the scene id; types 5 to 7 go to openActivityPage,
		// and any other type opens nothing.
		case 4:
			pageUrl = "file://" + application.getHtmlDir() + "/gift/detail.html?sceneId=" + info.sceneId
					+ "&pagetype=game_article&auto=true&a1=mhlb_" + info.sourceType;
			PageRouter.openPageForQuickDownload(PageId.PAGE_ID_SPECIAL_DOWNLOAD, pageUrl);
			break;
		case 5:
			openActivityPage(application, info);
			break;
		case 6:
			openActivityPage(application, info);
			break;
		case 7:
			openActivityPage(application, info);
			break;
		}

		return;
	}

	private void openActivityPage(NineGameClientApplication application, PullUpInfo info) {
		boolean share = false;
		int giftId = 0;
		String statFrom = "sjbhd_mhfxa";
		// Type 6 and type 7 use the ucId from the file name with their own stat tags; type 5 uses
		// the "ucid" setting and turns sharing on.
		if (6 == info.type) {
			giftId = info.ucId;
			statFrom = "sjbhd_mhfxb";
		} else if (5 == info.type) {
			giftId = NineGameClientApplication.getInstance().getSettingStore().getInt("ucid", 0);
			share = true;
		} else if (7 == info.type) {
			giftId = info.ucId;
			statFrom = "sjbhd_xlb";
		}
		// Example: type 7 with ucId 42 and sourceType 0 gives
		// "…/activity/main.html?ucId=42&pagetype=game_article&share=false&action=detail_activity&a1=sjbhd_xlb&a2=0&from=portal".
		String activityPageUrl = "file://" + application.getHtmlDir() + "/activity/main.html?ucId=" + giftId
				+ "&pagetype=game_article&share=" + share + "&action=detail_activity&a1=" + statFrom + "&a2="
				+ info.sourceType + "&from=portal";
		PageRouter.openPageForQuickDownload(PageId.PAGE_ID_ACT_PAGE, activityPageUrl);
	}

	public void reportAndStart(PullUpInfo info) {
		if (info.type == 1) {
			NineGameClientApplication application = NineGameClientApplication.getInstance();
			String gameIdToken = gameIdToken(info.gameId);
			String gameIds = application.getPrefs().getString("pref_key_from_notifictions_browser", "");
			// Puts the token at the front only if it is missing, so isLastForQuickDownload sees
			// this id as the latest one.
			if (!gameIds.contains(gameIdToken))
				gameIds = gameIdToken + gameIds;

			application.getPrefs().edit().putString("pref_key_from_notifictions_browser", gameIds).commit();
			PullUpManager.removeShowedGameId(info.gameId);
			StatisticsManager.getInstance().addStat("detail_game`xqy_gsxz`" + info.gameId + "`" + info.sourceType);
		}
		// This share record is logged for every type, not only type 1.
		StatisticsManager.getInstance().addStat(
				"sharerecord`" + info.ucId + "`"
						+ NineGameClientApplication.getInstance().getSettingStore().getInt("ucid", 0) + "`0");
		startMainActivity(info);
	}
}
