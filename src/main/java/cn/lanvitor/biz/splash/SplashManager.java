/*
 * Holds the static state for promoted splash images. This covers an enabled flag that
 * PromoteSplashTask clears on a failed download, a state value set through three setters, and rule
 * settings read back from the app preferences. Images live in files/splash_res, while a new set is
 * assembled in files/splash_res.last and renamed into place by commitPendingFiles after
 * deleteExpiredFiles removes the old directory. getSplashList rebuilds stored entries as
 * AssistantTag objects, and isSplashAvailable combines time window, list, show count and show
 * mode. openDownloadUrl hands a URL to the system download manager or a browser.
 */
package cn.lanvitor.biz.splash;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.util.FileUtil;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.page.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager {
	/**
	 * Captured once when the class loads, so the application instance must exist by then.
	 */
	private static NineGameClientApplication app = NineGameClientApplication.getInstance();
	
	/**
	 * Written by PromoteSplashTask and read by its loop and its commit decision.
	 */
	private static boolean enabled = true;
	
	private static final int SPLASH_STATE_NONE = 0;
	
	private static final int SPLASH_STATE_NORMAL = 1;
	
	private static final int SPLASH_STATE_RETRY = 2;
	
	private static int state = SPLASH_STATE_NORMAL;
	
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean isEnable) {
		enabled = isEnable;
	}
	
	public static void setStateNone() {
		state = SPLASH_STATE_NONE;
	}
	
	public static void setStateNormal() {
		state = SPLASH_STATE_NORMAL;
	}
	
	public static void setStateRetry() {
		state = SPLASH_STATE_RETRY;
	}
	
	public static int getState() {
		return state;
	}

	public static int getShowNum() {
		return app.getPrefs().getInt(PrefKeys.promoteSplashShowNumKey, -1);
	}

	public static int getShowMode() {
		return app.getPrefs().getInt(PrefKeys.promoteSplashShowModeKey, -1);
	}
	
	public static String getStartTime() {
		// With no stored times both getters return the same default, so isSplashAvailable's
		// start-before-now-before-end test fails.
		String defaultDate = "2000-01-01 01:01:01";
		return app.getPrefs().getString(PrefKeys.promoteSplashStartTimeKey, defaultDate);
	}
	
	public static String getEndTime() {
		String defaultDate = "2000-01-01 01:01:01";
		return app.getPrefs().getString(PrefKeys.promoteSplashEndTimeKey, defaultDate);
	}
	
	public static List getSplashList() {
		String infoList = app.getPrefs().getString(PrefKeys.promoteSplashInfoListKey, null);
		List<AssistantTag> appInfoList = null;
		// Returns null when nothing is stored, the stored array is empty or the text is not a JSON
		// array.
		if (!TextUtils.isEmpty(infoList)) {
			try {
				JSONArray jArray = new JSONArray(infoList);
				int len = jArray.length();
				if (len > 0) {
					appInfoList = new ArrayList(len);
					for (int i = 0; i < len; i++) {
						JSONObject jo = JsonUtils.getJSONObject(jArray, i);
						AssistantTag info = new AssistantTag();
						info.filePath = JsonUtils.getString(jo, "filePath");
						info.code = JsonUtils.getString(jo, "code");
						info.name = JsonUtils.getString(jo, "name");
						info.url = JsonUtils.getString(jo, "url");
						info.urlType = JsonUtils.getInt(jo, "urlType", -1);
						info.clickUrl = JsonUtils.getString(jo, "clickUrl");
						info.clickType = JsonUtils.getInt(jo, "clickType", -1);
						info.gameId = JsonUtils.getInt(jo, "gameId", -1);
						String filePath = JsonUtils.getString(jo, "filePath");
						File file = new File(filePath);
						// Entries whose image file is missing are left out, so every returned
						// entry points at a file that existed at read time.
						if (info.filePath != null && file.exists()) {
							appInfoList.add(info);
						} else {
							Logger.info("%s can not store the info due to file is not exists info.localPath = %s ", "Splash#", info.filePath);
						}
					}
				} else {
					appInfoList = null;
				}
			} catch (JSONException e) {
				Logger.warn(e);
			}
		}
		return appInfoList;
	}

	public static String findFilePathByUrl(String url) {
		String filePath = null;
		
		// Because the list only holds entries with existing files, a returned path can be copied;
		// the first matching URL wins, and null means the image must be downloaded.
		List<AssistantTag> appInfoList = getSplashList();
		if (appInfoList != null && appInfoList.size() != 0) {
			for (AssistantTag appInfo : appInfoList) {
				if (StringUtils.isEqual(url, appInfo.url)) {
					filePath = appInfo.filePath;
					break;
				}
			}
		}
		return filePath;
	}
	
	public static void deleteExpiredFiles() {
		// Removes the current image directory; PromoteSplashTask calls this before
		// commitPendingFiles.
		StringBuffer fileNameBuffer = new StringBuffer(app.getFilesDir().getAbsolutePath());
		fileNameBuffer.append(File.separator);
		fileNameBuffer.append("splash_res");
		String fileDir = fileNameBuffer.toString();
		Logger.info("%s Begin to delete expire file fileDir = %s", "Splash#", fileDir);
		FileUtil.deleteFile(fileDir);
	}
	
	/**
	 * 将等待用的新的文件用来使用
	 */
	public static void commitPendingFiles() {
		StringBuffer fileNameBuffer = new StringBuffer(app.getFilesDir().getAbsolutePath());
		fileNameBuffer.append(File.separator);
		fileNameBuffer.append("splash_res");
		fileNameBuffer.append(".last");
		String fileDir = fileNameBuffer.toString();

		if (fileDir.contains(".last")) {
			fileDir = fileDir.replace(".last", "");
		}

		File newFile = new File(fileNameBuffer.toString());
		// Renames the pending directory files/splash_res.last to files/splash_res, making the new
		// images the current ones.
		newFile.renameTo(new File(fileDir));
	}
	
	/**
     * 是否可以显示下载的推广SplashActivity
     */
    public static boolean isSplashAvailable() {
    	boolean isAvailable = true;
        String start = getStartTime();
        String end = getEndTime();
        if (start == null || end == null) {
        	isAvailable = false;
        } else {
        	long currentTimeMillis = System.currentTimeMillis();
        	long startTime = JsonUtils.parseTime(getStartTime());
        	long endTime = JsonUtils.parseTime(getEndTime());
        	// Both bounds are exclusive: the splash passes only strictly after the start time and
        	// strictly before the end time.
        	if (startTime < currentTimeMillis && currentTimeMillis < endTime) {
        		List<AssistantTag> appInfoList = getSplashList();
        		// A negative showNum, including the -1 returned when none is stored, or an empty
        		// list blocks the splash.
        		if (getShowNum() >= 0 && appInfoList != null && appInfoList.size() != 0) {
        			int showMode = getShowMode();
        			// Mode 1 shows until the new-install flag records a showing; mode 2 limits
        			// showings per day; any other mode only needs the checks above.
        			if (showMode == 1) {
        				isAvailable = !app.getPrefs().getBoolean("prefs_key_new_install_promote_splash_is_shown", false);
        			} else if (showMode == 2) {
        				String freq = app.getPrefs().getString("prefs_key_last_popularize_splash_show_time", null);
        				if (freq != null) {
        					//当前规则最后更新时间
        					String lastUpd = SplashManager.getLastRuleUpdateTime();
        					//上次展示记录属于当前规则，且上次展示时间较近时，不再展示
        					if ((lastUpd == null || freq.startsWith(lastUpd)) && JsonUtils.isToday(Long.parseLong(freq.substring(freq.indexOf("_") + 1)))) {
        						isAvailable = false;
        					}
        				}
        			}
        		} else {
        			isAvailable = false;
        		}
        	} else {
        		isAvailable = false;
        	}
        }
        return isAvailable;
    }
    
    /**
     * 清除等待文件
     */
    public static void clearPendingFiles() {
		// Discards the pending directory after a failed download run.
		String pendingPath = app.getFilesDir().getAbsolutePath() + "/splash_res.last";
		FileUtil.deleteFile(pendingPath);
	}
    

    public static void storePromoteSplashResponse(Bundle response) {
    	String data = response.getString("data");
    	Logger.verbose("=================storePromoteSplashResponse=缓存待下载新规则==response: %s", data);
    	// PromoteSplashTask removes this key once it has committed a rule set.
    	NineGameClientApplication.getInstance().getPrefs().edit().putString("prefs_key_new_promote_splash_data", data).commit();
    }
    
    public static void downloadPromoteSplash(String response) {
    	Logger.info("%s Begin to handle download promote splash infos", "Splash#");
		TaskExecutor.execute(new PromoteSplashTask(response));		
	}
	
    public static String getPromoteSplashFile(int index) throws IOException {
		StringBuilder filePathBuilder = JsonUtils.obtainStringBuilder();
		String headPath = app.getFilesDir().getAbsolutePath();
		filePathBuilder.append(headPath);
		filePathBuilder.append(File.separator).append("splash_res");
		filePathBuilder.append(".last");
		File resDir = new File(filePathBuilder.toString());
		// The pending directory is created on each call; an existing one is kept.
		resDir.mkdir();
		// E.g. index 2 gives <files dir>/splash_res.last/promote_splash_2, which is created empty
		// if absent so it can be written or copied to.
		filePathBuilder.append(File.separator).append("promote_splash_").append(index);
		String imgPath = filePathBuilder.toString();
		File file = new File(imgPath);
		if (!file.exists()) {
			file.createNewFile();
		}
		return imgPath;
	}
    
    /**
	 * 调用系统的下载管理器
	 */
	@TargetApi(9)
	public static void openDownloadUrl(Context context, String url) {
		// The download manager branch runs only above API level 9; below that the URL goes
		// straight to a browser.
		if (Build.VERSION.SDK_INT > 9) {
			try {
				DownloadManager downloadManager = null;
				String filename = System.currentTimeMillis() + ".apk";
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// No notification and no entry in the downloads list, so the download runs unseen.
				request.setShowRunningNotification(false);
				request.setVisibleInDownloadsUi(false);
				Context targetContext = context;
				String destinationDirectory = null; // 放在根目录
				request.setDestinationInExternalFilesDir(targetContext, destinationDirectory, filename); // 存放到应用的外部文件目录中
				long downloadId = downloadManager.enqueue(request);
				NineGameClientApplication.getInstance().getPrefs().edit().putLong("prefs_key_last_promote_app_id", downloadId).commit();
			} catch (Exception e) {
				// Any failure on the download manager path falls back to opening the URL in a
				// browser; if that also fails, only a log entry remains.
				try {
					Logger.info("%s 下载管理器被关闭， 使用默认浏览器进行下载", "Splash#");
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				} catch (Exception e2) {
					Logger.info("%s 没有系统的浏览器", "Splash#");
				}
			}
		} else {
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} catch (Exception e) {
				Logger.info("%s 没有系统的浏览器", "Splash#");
			}
		}
	 }
	
	public static boolean isPullUpStartUp() {
    	// Defaults to false when never set; clearPullUpStartUp writes false back.
    	return NineGameClientApplication.getInstance().getPrefs().getBoolean("prefs_is_pull_up_start_up", false);
    }

    public static void clearPullUpStartUp() {
    	NineGameClientApplication.getInstance().getPrefs().edit().putBoolean("prefs_is_pull_up_start_up", false).commit();
    }
    // 最近一次保存推广规则的时间
  	public static String getLastRuleUpdateTime() {
  		// Holds the epoch-millisecond string PromoteSplashTask writes on commit, or null before
  		// any commit.
  		return app.getPrefs().getString("prefs_key_last_splash_rule_update_time", null);
  	}
}
