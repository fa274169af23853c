/*
 * Decides whether to ask before extracting: on a mobile network without the silent_install
 * preference it shows dialog 2 with the record, and otherwise it runs ExtractStarter on
 * TaskExecutor.
 */
package cn.lanvitor.biz.install;

import android.os.Bundle;

import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadRecord;

class InstallPromptTask implements Runnable {
	final PackageInstaller owner;
	final DownloadRecord record;
	
	InstallPromptTask(PackageInstaller owner, DownloadRecord record) {
		this.owner = owner;
		this.record = record;
	}
	
	@Override
	public void run() {
		boolean isMobileNetwork = NetworkUtils.getInstance().isMobileNetwork();
		// This defaults to false, so with no stored preference a mobile connection always prompts.
		boolean silentInstall = owner.app.getPrefs().getBoolean("silent_install", false);
		if (isMobileNetwork && !silentInstall) {
			Bundle data = new Bundle();
			data.putInt("dialog_id", 2);
			data.putParcelable("download_record", record);
			
			PageRouter.showDialog(2, data);
		} else {
			TaskExecutor.execute(new ExtractStarter(this));
		}
	}
	
}
