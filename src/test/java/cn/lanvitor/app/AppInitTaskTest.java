/*
 * Runs the app as its background process under Robolectric and checks what its start leaves
 * behind: DownloadService and NotificationsPushService started, a polling alarm and a notify alarm
 * both aimed at AlarmReceiver, and a PackageReceiver listening for package-added broadcasts, with
 * no uncaught exceptions. Alarms are read from the shadow AlarmManager inside a StartHost.runUntil
 * poll, and StartHost.stop runs after the test.
 */
package cn.lanvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.StartHost;
import cn.lanvitor.module.alarm.AlarmReceiver;
import cn.lanvitor.system.service.DownloadService;
import cn.lanvitor.system.service.NotificationsPushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/** The background process's start (AppInitTask): services started, alarms set, receivers registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.BackApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class })
public class AppInitTaskTest {

	@After
	public void down() {
		// JUnit runs this after every test, failed ones included.
		StartHost.stop();
	}

	@Test
	public void backgroundProcessStartsServicesAlarmsAndReceivers() throws Exception {
		NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		final Set<String> alarms = new HashSet<String>();
		// Keys have the same "action -> receiver class" shape that the poll builds, so one set
		// lookup checks both the action and the target of an alarm.
		final String polling = "cn.lanvitor.alarm.action -> " + AlarmReceiver.class.getName();
		final String notify = "cn.lanvitor.notify.action -> " + AlarmReceiver.class.getName();
		// The set persists across poll rounds, so an alarm seen in an earlier round still counts
		// once the services appear later.
		boolean started = StartHost.runUntil(30000, () -> {
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
				Intent i = shadowOf(a.operation).getSavedIntent();
				alarms.add(i.getAction() + " -> " + i.getComponent().getClassName());
			}
			return StartHost.services.containsKey(DownloadService.class.getName())
					&& StartHost.services.containsKey(NotificationsPushService.class.getName())
					&& alarms.contains(polling) && alarms.contains(notify);
		});
		// On a timeout the message lists the services and alarms that were seen, which shows what
		// was missing.
		assertTrue(StartHost.services.keySet() + " " + alarms, started);
		assertFalse(app.isInMainProcess());
		Set<String> receivers = new HashSet<String>();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Only receivers whose filter holds ACTION_PACKAGE_ADDED are collected, by simple
			// class name.
			if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
				receivers.add(w.broadcastReceiver.getClass().getSimpleName());
			}
		}
		assertTrue(receivers.toString(), receivers.contains("PackageReceiver"));
		assertEquals("uncaught exceptions", 0, StartHost.crashes.size());
	}
}
