/*
 * UI-thread follow-up to a cache clear: it takes the bytes freed from ClearCacheTask and shows
 * them in a toast when the package check on the app's own package passes.
 */
package cn.lanvitor.biz.settings;

import cn.lanvitor.lib.json.JsonUtils;

class ClearCacheDoneTask implements Runnable {

	final ClearCacheTask clearTask;
	final long cacheSize;

	ClearCacheDoneTask(ClearCacheTask task, long size) {
		clearTask = task;
		cacheSize = size;
	}

	@Override
	public void run() {
		boolean flag = JsonUtils.isPackageInstalled(clearTask.settingsPage.context2,
				clearTask.settingsPage.context2.getPackageName());
		if (flag) {
			clearTask.settingsPage.app.showAnimationsToast("清除缓存完成,释放了"
					+ JsonUtils.formatSize(cacheSize) + "空间", null, 0, 0);
		}
		// This runs whatever the check returned, so the button that the clear-cache click disabled
		// is enabled again.
		clearTask.settingsPage.clearCacheButton.setEnabled(true);
	}
}
