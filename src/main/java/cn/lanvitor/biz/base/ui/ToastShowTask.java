/*
 * Runnable posted to the UI thread by ToastQueueRunner; it adds one toast to the window and
 * schedules its removal.
 */
package cn.lanvitor.biz.base.ui;

class ToastShowTask implements Runnable {
	
	final ToastWindow toast;
	
	final ToastQueueRunner runner;

	ToastShowTask(ToastQueueRunner runner, ToastWindow toast) {
		this.runner = runner;
		this.toast = toast;
	}
	
	public void run() {
		toast.showToast();
	}
}
