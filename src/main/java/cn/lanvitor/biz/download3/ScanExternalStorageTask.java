/*
 * Calls scanApkFiles on the external storage root, then posts ScanCompleteTask to the UI thread.
 */
package cn.lanvitor.biz.download3;

import android.os.Environment;

import cn.lanvitor.lib.task.TaskExecutor;

class ScanExternalStorageTask implements Runnable {
	final PkgsPage apkPage;

	ScanExternalStorageTask(PkgsPage pkgsPage) {
		this.apkPage = pkgsPage;
	}

	@Override
	public void run() {
		apkPage.scanApkFiles(Environment.getExternalStorageDirectory());
		TaskExecutor.runOnUiThread(new ScanCompleteTask(this));
	}
}
