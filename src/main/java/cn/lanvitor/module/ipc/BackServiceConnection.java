/*
 * Tracks the bind to BackProcMessenger for one ForeProcMessenger. On connect it publishes the stub
 * proxy; on disconnect it resets the owner so the next send binds again.
 */
package cn.lanvitor.module.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

class BackServiceConnection implements ServiceConnection {
	final ForeProcMessenger owner;

	BackServiceConnection(ForeProcMessenger owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ForeProcMessenger.backStore = BackProcProxyStub.asInterface(service);
		NineGameClientApplication.getInstance().clearPrefsCache();
		Logger.info("Ipc#Messenger  onServiceConnected!");
		// connectState is left alone here; it becomes 1 only when ForeHandler receives message
		// 10002.
		owner.connected = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.connectState = -1;
		owner.backMessenger = null;
		ForeProcMessenger.backStore = null;
		owner.connected = false;
	}
}
