/*
 * Background job that binds to the background service when no bind is under way, blocks until the
 * handshake finishes, and then delivers one pending message.
 */
package cn.lanvitor.module.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import cn.lanvitor.module.debug.Logger;

class ConnectTask implements Runnable {
	final ForeProcMessenger owner;
	private Message message;

	public ConnectTask(ForeProcMessenger owner, Message message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		synchronized (owner.connectLock) {
			// Only a task that sees -1 starts the bind; tasks that later find 0 just wait.
			if (owner.connectState == -1) {
				owner.connectState = 0;
				Logger.debug("Ipc#Messenger:start connectToBackProc#");
				Intent intent = new Intent(owner.context, BackProcMessenger.class);
				intent.putExtra("fore_messenger", new Messenger(owner.replyHandler));
				owner.context.bindService(intent, owner.connection, Context.BIND_AUTO_CREATE);
			}
		}
		synchronized (owner.connectLock) {
			// The check and the wait share one lock, so ForeHandler's notifyAll cannot slip in
			// between them; if the state is already 1, the wait is skipped.
			if (owner.connectState == 0) {
				try {
					Logger.debug("Ipc#Messenger:wait for connect background success#");
					owner.connectLock.wait();
				} catch (InterruptedException e) {
					Logger.warn("Ipc#Messenger:run conn task error# exception:" + e);
				}
			}
		}
		// If backMessenger is still null here, sendToBackProc drops the message without notice.
		owner.sendToBackProc(message);
	}
}
