package cn.lanvitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.stubs.StubHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The background process's start: the Application as "cn.lanvitor:back" (AppInitTask: receivers,
 * push and download services, alarms, flex params, notify polling) with the stand-in servers.
 * Prints the services started, the alarms set and the receivers registered.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = StartHost.BackApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class })
public class StartBack {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void start() throws Exception {
		final NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		boolean done = StartHost.runUntil(30000, () -> StartHost.services.size() >= 2
				&& !shadowOf(am).getScheduledAlarms().isEmpty());
		StartHost.runUntil(3000, () -> false);
		System.out.println("[start] back process " + (app.isInMainProcess() ? "main?" : "cn.lanvitor:back") + ", settled: " + done);
		for (Intent i : StartHost.started) {
			System.out.println("[start] service started: " + i);
		}
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			System.out.println("[start] alarm: type " + a.type + " at " + a.triggerAtTime + " every " + a.interval + " -> "
					+ shadowOf(a.operation).getSavedIntent());
		}
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			StringBuilder actions = new StringBuilder();
			for (int i = 0; i < w.intentFilter.countActions(); i++) {
				actions.append(i == 0 ? "" : ", ").append(w.intentFilter.getAction(i));
			}
			System.out.println("[start] receiver: " + w.broadcastReceiver.getClass().getName() + " [" + actions + "]");
		}
		for (StubHttp.Exchange e : StartHost.servers.api.getExchanges()) {
			System.out.println("[start] api " + e.method + " " + e.path + " -> " + e.status);
		}
		System.out.println("[start] uncaught exceptions: " + StartHost.crashes.size());
	}
}
