package cn.lanvitor.biz.settings;

import cn.lanvitor.lib.task.TaskExecutor;

/**
 * Runs on a background thread. The freed size goes to the UI thread because the follow-up
 * touches views.
 */
class ClearCacheTask implements Runnable {

	final SettingsCommonPage settingsPage;

	ClearCacheTask(SettingsCommonPage page) {
		settingsPage = page;
	}

	@Override
	public void run() {
		settingsPage.app.getPrefs().edit().remove("search_history").commit();
		long size = settingsPage.initServices();

		TaskExecutor.runOnUiThread(new ClearCacheDoneTask(this, size));
	}
}
