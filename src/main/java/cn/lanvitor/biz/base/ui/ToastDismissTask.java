/*
 * Runnable scheduled by ToastWindow.showToast that removes the toast from the window once its
 * duration has passed.
 */
package cn.lanvitor.biz.base.ui;

class ToastDismissTask implements Runnable {
	
	final ToastWindow toast;

	ToastDismissTask(ToastWindow toast) {
		this.toast = toast;
	}
	
	public void run() {
		if(toast.windowManager != null) {
			toast.removeFromWindow();
		}
	}
}
