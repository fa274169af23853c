/*
 * Background half of turning on silent install: it checks for root off the UI thread. Without root
 * it posts RootDeniedTask to the UI thread to reset the toggle.
 */
package cn.lanvitor.biz.settings;

import android.widget.CompoundButton;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.RootChecker;
import cn.lanvitor.lib.task.TaskExecutor;

class SilentInstallTask implements Runnable {

	final SettingsDownloadPage settingsPage;
	final CompoundButton toggle;

	SilentInstallTask(SettingsDownloadPage page,
			CompoundButton button) {
		settingsPage = page;
		toggle = button;
	}

	@Override
	public void run() {
		if (!RootChecker.isRooted()) {
			TaskExecutor.runOnUiThread(new RootDeniedTask(this));
			StatisticsManager.getInstance().addStat(
					"btn_turnon`gd_sz_xzaz_jmaz`n`");
		} else {
			// With root the flag is committed here, and each branch logs its own stat string.
			settingsPage.app.getPrefs().edit().putBoolean("silent_install", true)
					.commit();
			StatisticsManager.getInstance().addStat(
					"btn_turnon`gd_sz_xzaz_jmaz`y`");
		}
	}
}
