/*
 * Runnable that cleans up after a package is uninstalled. It removes the package's game entry from
 * the config manager. If an entry existed, it also clears the play sort, the network monitor rows,
 * the share entries and the notification, and sends a PACKAGE_UNINSTALLED event carrying the info.
 * The extracted-data pref key is removed whether or not an entry existed.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetworkMonitorDao;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.ipc.BackProcMessenger;

/**
 * 卸载的任务<br/>
 * 
 */
class UninstallTask implements Runnable {
	final PackageReceiver owner;
	final String packageName;

	UninstallTask(PackageReceiver owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		InstalledGameInfo ii = owner.manager.app.getConfigManager().removeGameInfo(this.packageName);
		// null means the package had no stored game info, so only the pref cleanup below runs.
		if (ii != null) {
			AppUtils.updatePlayGameSort(ii.packageName, 0L, false);
			NetworkMonitorDao netdb = DaoFactory.getDao(NetworkMonitorDao.class);
			netdb.deleteByPkg(ii.packageName);

			BackProcMessenger.sendParcelable(EventType.PACKAGE_UNINSTALLED.ordinal(), ii);
			ShareHelper.removeGameById(owner.manager.app, ii.gameId);
			ShareHelper.removeGameIdInfo(ii.packageName);
			owner.manager.app.getConfigManager().removeGameInfo(ii.packageName);
			// The cancel only reaches a notification that was posted under the hash of this same
			// game-id and package string.
			owner.manager.app.getNotificationManager().cancel(AppUtils.concatIdAndString(ii.gameId, ii.packageName).hashCode());
		}
		owner.manager.app.getPrefs().edit().remove("pref_extracted_data_package_" + packageName).commit();
	}
}
