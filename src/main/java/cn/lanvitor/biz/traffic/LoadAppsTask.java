/*
 * Runs on a worker thread: it reads every stored traffic record, keeps those whose package is
 * still an installed game, and posts the result to the UI thread for display.
 */
package cn.lanvitor.biz.traffic;

import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;

import java.util.ArrayList;
import java.util.List;

class LoadAppsTask implements Runnable {

	final NetworkMonitorGamePage page;
	
	LoadAppsTask(NetworkMonitorGamePage page){
		this.page = page;
	}

	@Override
	public void run() {
		List<NetUsageInfo> oldApps = page.trafficDao.queryAll();
		List<NetUsageInfo> installedApps = new ArrayList<NetUsageInfo>();
		InstalledPkgManager installedPkgManager = page.app.getRequestCenter();
		for(NetUsageInfo app : oldApps){
			// Records for packages no longer installed are left out of the list, and this task
			// does not remove them from storage.
			InstalledGameInfo gameInfo = installedPkgManager.getInstalledGame(app.pkgName);
			if (gameInfo != null) {
				installedApps.add(app);
			}
		}
		oldApps.clear();
		//页面更新任务回主线程执行。
		TaskExecutor.runOnUiThread(new UpdateListTask(this,installedApps));
	}


}
