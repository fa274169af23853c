/*
 * Runs on the UI thread after the startup work. It posts StartupFinishTask on the splash view 2000
 * ms later. If posting throws, the error is logged and the main screen opens at once.
 */
package cn.lanvitor.activity;

import cn.lanvitor.module.debug.Logger;

class StartupDelayTask implements Runnable {
	
	final StartupTask parent;
	
	StartupDelayTask(StartupTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if (parent.activity.showUserGuide && !parent.activity.promoteShown && !parent.activity.fromMainActivity) {
		}
		
		if (parent.activity.hasPromoteSplash && !parent.activity.promoteShown && !parent.activity.fromMainActivity) {
		}
		
		try {
			parent.activity.splashView.postDelayed(new StartupFinishTask(this), 2000);
		} catch (Exception e) {
			Logger.error(e);
			parent.activity.enterMainAfterSplash();
		}
	}}
