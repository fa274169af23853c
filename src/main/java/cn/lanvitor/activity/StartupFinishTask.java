/*
 * Ends the splash wait. If a promotion was shown, it first calls SplashManager.clearPullUpStartUp,
 * then always enters the main screen.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.splash.SplashManager;

class StartupFinishTask implements Runnable {
	
	final StartupDelayTask parent;
	
	StartupFinishTask(StartupDelayTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if(this.parent.parent.activity.promoteShown)
			SplashManager.clearPullUpStartUp();
		
		this.parent.parent.activity.enterMainAfterSplash();
	}
}
