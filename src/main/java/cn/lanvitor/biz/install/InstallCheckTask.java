/*
 * Checks a downloaded package, then either starts the silent install or falls back. It first
 * announces the start to the other process and shows a checking notification keyed by the hash of
 * the id-and-URL string. access$600 decides success; on failure, the result of sendParcelable(-1,
 * null) chooses between access$400 and cancelling that notification while updating the record with
 * status 3.
 */
package cn.lanvitor.biz.install;

import android.os.Parcelable;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

class InstallCheckTask implements Runnable {
	final PackageInstaller owner;
	final DownloadRecord record;
	final InstalledGameInfo info;
	
	InstallCheckTask(PackageInstaller owner, DownloadRecord record, InstalledGameInfo info) {
		this.owner = owner;
		this.record = record;
		this.info = info;
	}
	
	@Override
	public void run() {
		BackProcMessenger.sendParcelable(EventType.PACKAGE_START_SILENT_INSTALL.ordinal(), record);
		owner.showInstallNotification(record.savePath + " 正在检查安装包", "正在检查安装包...", AppUtils.concatIdAndString(record.gameId, record.downloadUrl).hashCode(), record, false);
		
		boolean ok = PackageInstaller.access$600(owner, info.publicSourcePath, record.label);
		if (ok) {
			owner.startSilentInstall(record);
		} else if (BackProcMessenger.sendParcelable(-1, (Parcelable) null)) {
			PackageInstaller.access$400(owner, record, false, ok);
		} else {
			owner.app.getNotificationManager().cancel(AppUtils.concatIdAndString(record.gameId, record.downloadUrl).hashCode());
			owner.dataService.updateRecord(record.gameId, record.downloadUrl, -1, -1, 3);
		}
	}
	
}
