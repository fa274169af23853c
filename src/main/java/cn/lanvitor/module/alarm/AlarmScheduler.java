/*
 * Arms AlarmManager alarms that all deliver to AlarmReceiver, and holds the static table of
 * AlarmCallback entries that AlarmTask polls. getInstance builds one instance lazily from the
 * application. The constructor creates the table and arms the five-minute repeating alarm. Alarms
 * that share an action and request code 0 resolve to one PendingIntent, so each
 * cancel-then-setRepeating pair replaces the earlier schedule instead of adding a new one.
 */
package cn.lanvitor.module.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.debug.Logger;

import java.util.Hashtable;

public class AlarmScheduler {
	public static final String ALARM_ACTION = "cn.lanvitor.alarm.action";

	public static final String NOTIFY_ACTIVATE = "cn.lanvitor.notify.action";
	
	/**
	 * Only the constructor creates this table, and only when it has a context. Until then,
	 * register and unregister do nothing and getCallbacks returns null.
	 */
	public static Hashtable callbacks;

	private static AlarmScheduler instance = null;

	private Context context;

	private AlarmScheduler(Context ctx) {
		Logger.info("alarm#start set alarm", new Object[0]);
		context = ctx;
		if (context != null) {
			callbacks = new Hashtable();
			
			AlarmManager am = (AlarmManager) context.getSystemService("alarm");
		
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		
			am.cancel(pi);
			// Type 0 is RTC_WAKEUP. A first trigger 300000 ms after the epoch is long past, so the
			// alarm fires at once and then every 300000 ms.
			am.setRepeating(0, 5 * 60 * 1000, 5 * 60 * 1000, pi);
		}
		Logger.info("alarm#end set alarm", new Object[0]);
	}

	public void scheduleRepeating(long interval) {
		if (context != null) {
			AlarmManager am = (AlarmManager) context.getSystemService("alarm");
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(pi);
			// Replaces the constructor's alarm, since the action and request code are the same.
			// interval is in milliseconds and the first run is now.
			am.setRepeating(0, System.currentTimeMillis(), interval * 1, pi);
		}
	}

	public static AlarmScheduler getInstance() {
		if (instance == null) {
			instance = new AlarmScheduler(NineGameClientApplication.getInstance());
		}
		return instance;
	}

	public void registerCallback(int idx, AlarmCallback cb) {
		// The first registration wins: a later callback for an id that is already present is
		// dropped.
		if (callbacks != null && !callbacks.containsKey(idx)) {
			callbacks.put(idx, cb);
		}
	}

	public void unregisterCallback(int idx) {
		if (callbacks != null) {
			callbacks.remove(idx);
		}
	}

	public static Hashtable getCallbacks() {
		return callbacks;
	}

	public void scheduleCommand(NotifyCommand cmd) {
		if (context != null && cmd != null) {
			AlarmManager am = (AlarmManager) context.getSystemService("alarm");
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(cmd.getName());

			Bundle bundle = new Bundle();
			bundle.putParcelable("cmd", cmd);
			intent.putExtra("bundle", bundle);
			// The request code mixes the current second with the command's hash, and the action is
			// the command name. Separate commands therefore normally get separate PendingIntents.
			PendingIntent pi = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() / 1000L) + cmd.hashCode(), intent, 0);

			// getType() serves as the delay in seconds. For example, type 30 fires once, 30000 ms
			// from now.
			am.set(0, System.currentTimeMillis() + cmd.getType() * 1000, pi);
			Logger.debug("Set Cmd Alarm#cmd: " + cmd.getName() + " execDelay:" + cmd.getType(), new Object[0]);
		}
	}

	public void startNotifyPolling() {
		if (context != null) {
			AlarmManager am = (AlarmManager) context.getSystemService("alarm");
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(NOTIFY_ACTIVATE);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(pi);
			am.setRepeating(0, 5 * 60 * 1000, 5 * 60 * 1000, pi);
		}
	}

	public void startNotifyPollingInterval(int intervalSec) {
		// intervalSec must be at most 2147483 so the int product fits. For example, 300 gives a
		// first run 300000 ms from now and then every 300000 ms. It shares one alarm with
		// startNotifyPolling, so whichever call ran last holds.
		int millsec = 1000 * intervalSec;
		if (context != null) {
			AlarmManager am = (AlarmManager) context.getSystemService("alarm");
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(NOTIFY_ACTIVATE);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(pi);
			am.setRepeating(0, System.currentTimeMillis() + millsec, millsec, pi);
		}
	}
}
