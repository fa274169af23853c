/*
 * UI-thread step for launches with a non-null bundle; it only hides the splash.
 */
package cn.lanvitor.activity;

class StartupGuideTask implements Runnable {
	
	final StartupTask parent;
	
	StartupGuideTask(StartupTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		this.parent.activity.hideSplash();
	}
}
