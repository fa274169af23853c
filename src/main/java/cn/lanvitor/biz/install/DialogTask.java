/*
 * Runnable, queued by InstallDialogHelper.showDialogAsync, that shows the message box for a
 * package only when PackageUtil.isGsfInstalled reports false.
 */
package cn.lanvitor.biz.install;

import android.content.Context;

import cn.lanvitor.lib.json.PackageUtil;

/**
 * dialog显示的任务<br/>
 * 
 */
final class DialogTask implements Runnable {
	final Context context;
	final String packageName;

	DialogTask(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		if (!PackageUtil.isGsfInstalled(context)) {
			InstallDialogHelper.showMessageBox(context, packageName);
		}
	}
}
