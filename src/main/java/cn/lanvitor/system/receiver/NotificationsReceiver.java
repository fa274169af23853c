/*
 * Relays each received broadcast to the notification push service. It copies the action, data,
 * type and extras into an explicit service intent.
 */
package cn.lanvitor.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.system.service.NotificationsPushService;

public class NotificationsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent sourceIntent) {
		Intent intent = new Intent(context, NotificationsPushService.class);
		intent.setAction(sourceIntent.getAction());
		intent.setDataAndType(sourceIntent.getData(), sourceIntent.getType());
		Bundle bundle = sourceIntent.getExtras();
		// Extras are copied only when present, because getExtras can return null.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		Logger.log("%s NotificationsReceiver: %s", "Notify#", sourceIntent.getAction());
		// Start failures are logged rather than thrown, so the broadcast completes normally.
		try {
			context.startService(intent);
		} catch (Exception e) {
			Logger.warn(e);
		}
	}
}
