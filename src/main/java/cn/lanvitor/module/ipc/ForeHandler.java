/*
 * Receives every reply from the background process on the foreground side, finishes the connect
 * handshake on 10002, and then forwards every message, 10002 included, to the listener.
 */
package cn.lanvitor.module.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import cn.lanvitor.module.debug.Logger;

class ForeHandler extends Handler {
	final ForeProcMessenger foreProc;

	ForeHandler(ForeProcMessenger foreProc) {
		this.foreProc = foreProc;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();

		if (data != null) data.setClassLoader(ForeProcMessenger.class.getClassLoader());

		switch (msg.what) {
		case 10002:
			if (data != null) {
				foreProc.backMessenger = (Messenger) data.getParcelable("back_messenger");
				// Because the state is set before notifyAll, tasks that have not begun waiting see
				// 1 and skip the wait.
				foreProc.connectState = 1;
				Logger.info("Ipc#Messenger:finish connect with background process!");
				synchronized (foreProc.connectLock) {
					foreProc.connectLock.notifyAll();
				}
				// The state is already 1, so this goes straight to the background.
				foreProc.sendMessage(10003, (Bundle) null);
			}
			break;
		}

		foreProc.listener.onResult(msg.what, data);
	}
}
