/*
 * Blocks until app initialization finishes, then chooses a UI-thread continuation based on the
 * bundle.
 */
package cn.lanvitor.activity;

import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;

class StartupTask implements Runnable {
	
	final UserGuideActivity activity;
	final Bundle bundle;
	
	StartupTask(UserGuideActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}
	
	@Override
	public void run() {
		// 等待加载完毕
		this.activity.app.finishInit();
		
		// With no bundle, it logs a startup stat with the IMSI, sends the force-push broadcast and
		// runs the splash delay. Otherwise it only hides the splash.
		if (null == this.bundle) {
			// 统计
			StatisticsManager.getInstance().addStat("startup` " + AppUtils.getImsi(NineGameClientApplication.getInstance()) + "``");
			activity.sendForcePushBroadcast();
			TaskExecutor.runOnUiThread(new StartupDelayTask(this));
		} else {
			TaskExecutor.runOnUiThread(new StartupGuideTask(this));
		}
	}
}
