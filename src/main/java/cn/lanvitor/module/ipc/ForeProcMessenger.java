/*
 * Foreground client of the background service. When connectState is 1, a message goes straight to
 * the background Messenger. Otherwise it is handed to a ConnectTask on TaskExecutor. ConnectTask
 * moves the state from -1 to 0, ForeHandler moves it to 1, and a disconnect or a failed send moves
 * it back to -1.
 */
package cn.lanvitor.module.ipc;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

/**
 * 前台进程：客户端
 */
public class ForeProcMessenger {
	int connectState = -1;// -1未连接，0正在连接，1已连接；
	boolean connected = false;
	final Object connectLock = new Object();
	Messenger backMessenger;
	ResultCallback listener;
	Handler replyHandler = new ForeHandler(this);
	Context context;
	ServiceConnection connection = new BackServiceConnection(this);

	/**
	 * Static proxy to the background stub, set by BackServiceConnection and null while unbound.
	 */
	static IBackProcProxy backStore;

	public ForeProcMessenger(ResultCallback listener) {
		this.listener = listener;
		context = NineGameClientApplication.getInstance().getApplicationContext();
	}

	public static IBackProcProxy getBackStore() {
		return backStore;
	}

	public void sendMessage(int msgId, Bundle val) {
		Message m = Message.obtain(null, msgId);
		m.setData(val);
		sendOrConnect(m);
	}

	public void sendMessage(int msgId, Parcelable val) {
		Message m = Message.obtain(null, msgId);
		// A null value sends the bare message code with no bundle.
		if (val != null) {
			Bundle b = new Bundle();
			b.putParcelable("parcelable_val", val);
			m.setData(b);
		}
		sendOrConnect(m);
	}

	private void sendOrConnect(Message m) {
		if (connectState == 1) {
			sendToBackProc(m);
		} else {
			TaskExecutor.execute(new ConnectTask(this, m));
		}
	}

	final void sendToBackProc(Message message) {
		if (backMessenger != null) {
			try {
				backMessenger.send(message);
			} catch (RemoteException e) {
				// The failed message is lost; resetting the state makes the next send reconnect.
				connectState = -1;
				backMessenger = null;
				Logger.warn("Ipc#Messenger:foreground send message error# exception：" + e);
			}
		}
	}
}
