/*
 * Creates launcher shortcuts on first launch and again whenever the build name changes. It keeps a
 * first-launch flag and the last build name in preferences to decide.
 */
package cn.lanvitor.activity;

import android.content.SharedPreferences;

import cn.lanvitor.R;
import cn.lanvitor.biz.util.ShortcutHelper;
import cn.lanvitor.module.debug.Logger;

class ShortcutCreateTask implements Runnable {
	
	final UserGuideActivity activity;
	
	ShortcutCreateTask(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// 额外的事情，首次启动的时候创建快捷方式
		SharedPreferences prefs = this.activity.app.getPrefs();
		// 获取当前版本号
		String buildName = ShortcutHelper.getBuildName(this.activity);
		// Outside the first launch, a null stored build name means neither branch runs and no
		// shortcut is created.
		String buildSeries = prefs.getString("prefs_key_build_series_number", null);

		// 如果是第一次启动此程序
		boolean isFirstLaunch = prefs.getBoolean("prefs_key_shortcut", true);
		
		Logger.debug("UserGuide#prepareCreateShortCut #isFirstTimeLaunchAPP:" + isFirstLaunch);

		SharedPreferences.Editor editor = prefs.edit();
		// Each put is committed before createShortcuts runs, so the preferences are saved even if
		// creation then fails.
		if (isFirstLaunch) {
			// 记录当前版本
			editor.putBoolean("prefs_key_shortcut", false).commit();
			editor.putString("prefs_key_build_series_number", buildName).commit();
			this.activity.createShortcuts();
		} else if (buildSeries != null && !buildSeries.equals(buildName)) {
			// 版本号不一致，先删除主程序快捷方式
			int num = ShortcutHelper.countFavorites(this.activity, "猩猩助手", this.activity.getPackageName());
			// The old shortcut is removed only when countFavorites reports more than zero.
			if (num > 0) {
				ShortcutHelper.removeGuideShortcut(this.activity, "猩猩助手", R.drawable.icon);
			}
			editor.putBoolean("prefs_key_shortcut", false).commit();
			editor.putString("prefs_key_build_series_number", buildName).commit();
			editor.putBoolean("pref_has_new_version", false).commit();
			this.activity.createShortcuts();
		}
	}
}
