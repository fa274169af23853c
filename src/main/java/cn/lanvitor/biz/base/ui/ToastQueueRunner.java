/*
 * Background loop that shows queued ToastWindows one at a time.
 */
package cn.lanvitor.biz.base.ui;

import android.os.SystemClock;

import cn.lanvitor.lib.task.TaskExecutor;

final class ToastQueueRunner implements Runnable {

	public void run() {
		ToastWindow previous = null;
		do {
			ToastWindow current = (ToastWindow)ToastWindow.pendingToasts.peek();
			if(current == null) {
				break;
			}
			// wait until the last shown toast has been removed
			if(previous == null || !previous.isShowing()) {
				// Showing is posted to the UI thread. This thread then sleeps for the toast's
				// duration before taking it off the queue, and the next toast waits until the
				// previous one no longer reports showing.
				TaskExecutor.runOnUiThread(new ToastShowTask(this, current));
				SystemClock.sleep(current.getDuration());
				previous = (ToastWindow)ToastWindow.pendingToasts.poll();
			}
		} while(true);
		// Cleared when the queue empties, so the next ToastWindow.show starts a new runner.
		ToastWindow.queueRunning = false;
	}

}
