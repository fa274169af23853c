/*
 * Downloads the images of a new promoted splash rule set into a pending directory. Only if every
 * image is obtained does it commit the rules to preferences and swap the pending directory in for
 * the current one. Images whose URL already appears in the stored list are copied from the current
 * directory instead of being downloaded. A failed download clears the shared SplashManager enabled
 * flag, which ends the loop and makes the task discard the pending files.
 * SplashManager.downloadPromoteSplash runs it on TaskExecutor.
 */
package cn.lanvitor.biz.splash;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.util.FileUtil;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.page.PrefKeys;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载推广图片资源的任务
 */
final class PromoteSplashTask implements Runnable {
	final String responseData;

	PromoteSplashTask(String resp) {
		this.responseData = resp;
	}

	@Override
	public void run() {
		try {
			Logger.verbose("=================handlePromoteSplash=="+ "下载新规则素材==" + "response: %s", responseData);
			boolean isSuccessed = false;
			JSONObject jsonData = new JSONObject(responseData);
			int num = JsonUtils.getInt(jsonData, "showNum", -1);
			int mode = JsonUtils.getInt(jsonData, "showMode", -1);
			int paceTimes = JsonUtils.getInt(jsonData, "paceTimes", -1);
			boolean isClick = JsonUtils.getBoolean(jsonData, "isClick");
			boolean isShowStartup = JsonUtils.getBoolean(jsonData, "isShowStartUp");
			String startTime = JsonUtils.getString(jsonData, "startTime");
            String endTime = JsonUtils.getString(jsonData, "endTime");
            JSONArray dataArray = JsonUtils.getJSONArray(jsonData, "list");
            String arrString = (dataArray == null ? null : dataArray.toString());
			// An absent list does nothing at all; an empty array still passes, so an empty list is
			// saved and the current images are deleted.
			if (!TextUtils.isEmpty(arrString)) {
                dataArray = new JSONArray(arrString);
                JSONArray entries = new JSONArray();
    			// The flag is static and shared, so it is reset here in case an earlier run left
    			// it cleared.
    			SplashManager.setEnabled(true);
    			int length = dataArray.length();
                // Checking the flag in the loop condition stops at the first failed download
                // instead of fetching the rest.
                for (int i = 0; i < length && SplashManager.isEnabled(); i++) {
                    JSONObject data = JsonUtils.getJSONObject(dataArray, i);
                    JSONObject entry = new JSONObject();
                    // 图片路径
                    String url = JsonUtils.getString(data, "url");
                    int urlType = JsonUtils.getInt(data, "urlType", -1);
                    String code = JsonUtils.getString(data, "code");
                    int gameId = JsonUtils.getInt(data, "gameId", -1);
                    String localPath = null;// 查找下载过的文件路径
                    // The lookup reads the previous rule set's list, whose files sit in the
                    // current directory, so copying must finish before that directory is deleted
                    // below.
                    localPath = SplashManager.findFilePathByUrl(url);
                    // Also creates the pending directory and an empty file for index i.
                    String localFilePath = SplashManager.getPromoteSplashFile(i);
                    if (!TextUtils.isEmpty(localPath)) {
                    	Logger.info("%s No need to download url = %s", "Splash#", url);
                    	// Stores the path the file will have after the pending directory is
                    	// renamed, e.g. files/splash_res.last/promote_splash_0 becomes
                    	// files/splash_res/promote_splash_0.
                    	String desFile = localFilePath.replace(".last", "");
                    	FileUtil.copyFile(localPath, localFilePath, true);
                    	entry.put("filePath", desFile);
                    } else {
                    File file = new File(localFilePath);// 下载到新的路径
                    isSuccessed = HttpApi.download(url, new FileOutputStream(file), 3, null);
                    if (isSuccessed) {
                    	String desFile = localFilePath.replace(".last", "");
                    	Logger.info("%s Download successed url = %s, imgFilePath = %s", "Splash#", url, desFile);
                    	entry.put("filePath", desFile);
                    } else {
                    	// Leaves this entry without filePath; the whole batch is dropped after the
                    	// loop anyway.
                    	SplashManager.setEnabled(false);
                    	StatisticsManager.getInstance().addStat("flashgetfail", "sp_" + code, String.valueOf(gameId), "");
                    }
                    }
                    // 组装数据到本地
                    entry.put("url", url);
                    entry.put("urlType", urlType);
                    entry.put("code", code);
                    entry.put("name", JsonUtils.getString(data, "name"));
                    entry.put("clickUrl", JsonUtils.getString(data, "clickUrl"));
                    entry.put("clickType", JsonUtils.getInt(data, "clickType", -1));
                    entry.put("gameId", gameId);
                    entries.put(i, entry);
                }
                // Only a fully downloaded set is committed; otherwise the stored rules and current
                // images stay as they were.
                if (SplashManager.isEnabled()) {
                	// 保存数据到本地
                	final SharedPreferences.Editor prefsEditor = NineGameClientApplication.getInstance().getPrefs().edit();
                	prefsEditor.putInt(PrefKeys.promoteSplashShowNumKey, num);
                	prefsEditor.putInt(PrefKeys.promoteSplashShowModeKey, mode);
                	prefsEditor.putInt(PrefKeys.promoteSplashPaceTimesKey, paceTimes);
                	prefsEditor.putBoolean(PrefKeys.promoteSplashIsClickKey, isClick);
        			prefsEditor.putBoolean(PrefKeys.promoteSplashIsShowStartupKey, isShowStartup);
        			prefsEditor.putString(PrefKeys.promoteSplashStartTimeKey, startTime);
        			prefsEditor.putString(PrefKeys.promoteSplashEndTimeKey, endTime);
                    prefsEditor.putString(PrefKeys.promoteSplashInfoListKey, entries.toString());
                    
                    // The epoch-millisecond string becomes the rule update time that
                    // SplashManager.isSplashAvailable compares against the last show record.
                    prefsEditor.putString("prefs_key_last_splash_rule_update_time", System.currentTimeMillis() + "");
                    //删除待下载的规则数据
                    prefsEditor.remove("prefs_key_new_promote_splash_data");
                    prefsEditor.commit();
                    // The current directory is deleted first so the pending one is renamed into a
                    // free name.
                    SplashManager.deleteExpiredFiles();
                    SplashManager.commitPendingFiles();
                    Logger.verbose("=================handlePromoteSplash=="+ "下载新规则素材==" + "成功", new Object[0]);
                     } else {
                    	 SplashManager.clearPendingFiles();
                         Logger.verbose("=================handlePromoteSplash=="+ "下载新规则素材==" + "失败", new Object[0]);
                     }
			}
				} catch (Exception e) {
					Logger.error(e);
				}
	}
}
