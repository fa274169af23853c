/*
 * Shuts down the stat sender, waits 800 ms so pending log data can finish sending, then kills this
 * process. An interrupted wait is logged and the kill still happens.
 */
package cn.lanvitor.activity;

import android.os.Process;

import cn.lanvitor.biz.stat.StatSender;
import cn.lanvitor.module.debug.Logger;

class KillProcessTask implements Runnable {
	
	final UserGuideActivity activity;
	
	KillProcessTask(UserGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		StatSender.shutdown();
		try {
			// 延迟一会，让日志数据继续发送
			Thread.sleep(800);
		} catch (InterruptedException e) {
			Logger.error(e);
		}
		Process.killProcess(Process.myPid());
	}}
