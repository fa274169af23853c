package cn.lanvitor.biz.stat;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.StatRepository;
import cn.lanvitor.module.debug.Logger;

/**
 * In the sending (back) process, watches the stat table for rows other processes store and wakes
 * StatSender, so they are considered on its next check rather than after a full sleep.
 */
class ObserverInstaller {

	private static HandlerThread thread;

	static synchronized void startObserverThread() {
		if (thread != null) {
			return;
		}
		thread = new HandlerThread("StatObserver");
		thread.start();
		ContentObserver observer = new ContentObserver(new Handler(thread.getLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				// Interrupting only ends the sender's current sleep; its loop goes on.
				StatSender.shutdown();
			}
		};
		try {
			NineGameClientApplication.getInstance().getContentResolver()
				.registerContentObserver(StatRepository.statUri, true, observer);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
