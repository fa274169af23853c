/*
 * Background-process side of a two-way Messenger link. A foreground client binds with its own
 * Messenger in the "fore_messenger" extra. onBind keeps that Messenger, replies with message 10002
 * carrying a Messenger for this service's handler, and returns a SharedPrefsStub binder. The
 * static helpers then push values to the foreground under the key "data", and they fail once
 * onUnbind clears the stored Messenger.
 */
package cn.lanvitor.module.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;

/**
 * 后台进程：Service
 */
public class BackProcMessenger extends Service {

	/**
	 * Static so the send helpers work without a service instance; it is null until onBind and null
	 * again after onUnbind.
	 */
	private static Messenger foreMessenger;// 可以保存一份位于前台进程的Messenger消息引用；
	private IBinder binder;
	private Handler handler = new BackProcHandler(this);
	/**
	 * Set lazily by BackProcHandler on the first incoming message.
	 */
	ResultCallback listener;

	@Override
	public void onCreate() {
		Logger.info("Ipc#BackProcMessage onCreate");

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("Ipc#BackProcMessage onBind");
		binder = new SharedPrefsStub();
		// ConnectTask puts this extra in place; if it is absent, the field stays null and no
		// handshake reply is sent.
		foreMessenger = (Messenger) intent.getParcelableExtra("fore_messenger");
		sendBackMessenger();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		binder = null;
		foreMessenger = null;
		Logger.debug("IPC#BackProcMessenger onUnbind");
		return super.onUnbind(intent);
	}

	private void sendBackMessenger() {
		if (foreMessenger != null) {
			// 10002 is the handshake code that ForeHandler waits for before marking the link
			// connected and waking pending senders.
			Message rm = Message.obtain(null, 10002);
			Bundle bundle = new Bundle();
			bundle.putParcelable("back_messenger", new Messenger(handler));
			rm.setData(bundle);
			try {
				foreMessenger.send(rm);
			} catch (RemoteException e) {
				Logger.warn("Ipc#Messenger:onBind error in background process# exception: " + e);
			}
		}
	}

	/**
	 * Returns false without sending when no foreground Messenger is held. ForeMessageHandler reads
	 * msgId as an EventType ordinal, except for 60001.
	 */
	public static boolean sendParcelable(int msgId, Parcelable val) {
		if (foreMessenger == null) return false;
		Message rm = Message.obtain(null, msgId);
		Bundle b = new Bundle();
		b.putParcelable("data", val);
		rm.setData(b);
		return sendMessage(rm);
	}

	public static boolean sendParcelableList(int msgId, ArrayList val) {
		if (foreMessenger == null) return false;
		Message rm = Message.obtain(null, msgId);
		Bundle b = new Bundle();
		b.putParcelableArrayList("data", val);
		rm.setData(b);
		return sendMessage(rm);
	}

	public static boolean sendInt(int msgId, int val) {
		if (foreMessenger == null) return false;
		Message rm = Message.obtain(null, msgId);
		Bundle b = new Bundle();
		b.putInt("data", val);
		rm.setData(b);
		return sendMessage(rm);
	}

	public static boolean sendBoolean(int msgId, boolean val) {
		if (foreMessenger == null) return false;
		Message rm = Message.obtain(null, msgId);
		Bundle b = new Bundle();
		b.putBoolean("data", val);
		rm.setData(b);
		return sendMessage(rm);
	}

	public static boolean sendString(int msgId, String val) {
		if (foreMessenger == null) return false;
		Message rm = Message.obtain(null, msgId);
		Bundle b = new Bundle();
		b.putString("data", val);
		rm.setData(b);
		return sendMessage(rm);
	}

	/**
	 * Returns true only if send returned normally; a RemoteException is logged and reported as
	 * false.
	 */
	private static boolean sendMessage(Message message) {
		boolean success = false;
		try {
			foreMessenger.send(message);
			success = true;
		} catch (RemoteException e) {
			Logger.warn("Ipc#Messenger:send error in background process# exception: " + e);
		}
		return success;
	}
}
