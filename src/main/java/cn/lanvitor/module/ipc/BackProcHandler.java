/*
 * Delivers each message sent into the background service to the service's listener, first setting
 * the class loader so that app Parcelables in the bundle can be unmarshalled.
 */
package cn.lanvitor.module.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class BackProcHandler extends Handler {
	final BackProcMessenger backProc;

	BackProcHandler(BackProcMessenger backProc) {
		this.backProc = backProc;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (data != null) data.setClassLoader(BackProcMessenger.class.getClassLoader());
		// Made lazily on the first message, with the service as its Context.
		if (backProc.listener == null) backProc.listener = new DownloadMessageHandler(backProc);
		backProc.listener.onResult(msg.what, data);
	}
}
