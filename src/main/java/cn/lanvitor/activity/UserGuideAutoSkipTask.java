/*
 * Sends the user guide straight to the main activity, with a null argument and a false flag.
 */
package cn.lanvitor.activity;

class UserGuideAutoSkipTask implements Runnable {
	
	final UserGuideActivity activity;
	
	UserGuideAutoSkipTask(UserGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// 跳转首页主Activity
		this.activity.enterMainActivity(null, false);
	}
}
