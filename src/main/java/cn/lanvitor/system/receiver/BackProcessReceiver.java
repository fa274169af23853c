/*
 * Starts the download and notification-push services whenever any broadcast it receives arrives.
 * It also forwards one demo-finished action to the background process as an event.
 */
package cn.lanvitor.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.system.service.DownloadService;
import cn.lanvitor.system.service.NotificationsPushService;

public class BackProcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The services start before the action is checked, so any registered broadcast keeps them
		// running.
		startServices(context);

		if ("cn.lanvitor.demo.finish.download".equals(intent.getAction())) {
			// The event carries only its ordinal code and a null string payload.
			BackProcMessenger.sendString(EventType.DEMO_FINISH_BEGIN_DOWNLOAD.ordinal(), null);
		}
	}

	public static void startServices(Context context) {
		context.startService(new Intent(context.getApplicationContext(), DownloadService.class));
		context.startService(new Intent(context.getApplicationContext(), NotificationsPushService.class));
	}
}
