/*
 * UI-thread step after ScanExternalStorageTask. It updates the PkgsPage views, re-enables long
 * clicks and stores apkInfoCache's text in preferences. Only after that does it mark the scan as
 * done and no longer running.
 */
package cn.lanvitor.biz.download3;

import android.view.View;

class ScanCompleteTask implements Runnable {

	final ScanExternalStorageTask scanTask;

	ScanCompleteTask(ScanExternalStorageTask sdcardScanTask) {
		scanTask = sdcardScanTask;
	}

	@Override
	public void run() {
		scanTask.apkPage.updateEmptyView();
		scanTask.apkPage.loadingView.setVisibility(View.GONE);
		scanTask.apkPage.updateTipsText();
		scanTask.apkPage.updateEditEnabled();
		scanTask.apkPage.appList.setLongClickable(true);
		scanTask.apkPage.app
				.getPrefs()
				.edit()
				.putString("pre_key_apk_info_cache",
						scanTask.apkPage.apkInfoCache.toString()).commit();
		scanTask.apkPage.scanDone = true;
		scanTask.apkPage.scanning = false;
	}

}
