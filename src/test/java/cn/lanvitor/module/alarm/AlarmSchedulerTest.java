/*
 * Drives the real AlarmScheduler and NotifyDispatcher against Robolectric's shadow AlarmManager.
 * alarmFor finds a scheduled alarm by the action of its PendingIntent, and fire triggers it and
 * idles the main looper so the receiver runs. Each test then waits on a blocking queue for the
 * callback or handler, since these may run on another thread. The @Before reset clears the
 * scheduler singleton so getInstance builds one bound to this test's Application.
 */
package cn.lanvitor.module.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.notify.NotifyDispatcher;
import cn.lanvitor.module.notify.NotifyHandler;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Alarms set by AlarmScheduler reach AlarmReceiver and run the registered callbacks / commands. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

	@Before
	public void freshSchedulerForThisApplication() throws Exception {
		// The singleton keeps the Application of an earlier test in this JVM; a process has only one.
		java.lang.reflect.Field f = AlarmScheduler.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The field is static, so the target object is null.
		f.set(null, null);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent carries the action, or null if none
	 * matches.
	 */
	private static ScheduledAlarm alarmFor(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		}
		return null;
	}

	private static void fire(ScheduledAlarm alarm) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm);
		// Idling the main looper delivers the broadcast; the result is still read with a timed
		// poll in case work moves to another thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void repeatingAlarmTriggersOnlyCallbacksThatMayTrigger() throws Exception {
		final BlockingQueue<Integer> triggered = new ArrayBlockingQueue<>(4);
		AlarmScheduler scheduler = AlarmScheduler.getInstance();
		// 1006 always allows triggering, and 1008 never does; both callbacks record their id in
		// the same queue.
		scheduler.registerCallback(1006, new AlarmCallback() {
			public boolean canTrigger(int id) {
				return true;
			}

			public void trigger(int id) {
				triggered.add(id);
			}
		});
		scheduler.registerCallback(1008, new AlarmCallback() {
			public boolean canTrigger(int id) {
				return false;
			}

			public void trigger(int id) {
				triggered.add(id);
			}
		});
		// The test expects a repeating alarm under ALARM_ACTION to exist once callbacks are
		// registered.
		ScheduledAlarm alarm = alarmFor(AlarmScheduler.ALARM_ACTION);
		assertNotNull(alarm);
		// 5 * 60 * 1000 = 300000 ms, a five-minute repeat interval.
		assertEquals(5 * 60 * 1000, alarm.interval);
		fire(alarm);
		assertEquals(Integer.valueOf(1006), triggered.poll(5, TimeUnit.SECONDS));
		// Waiting 300 ms with nothing more arriving shows that 1008 was skipped because its
		// canTrigger returned false.
		assertEquals(null, triggered.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void scheduledNotifyCommandRunsItsHandlerWhenTheAlarmFires() throws Exception {
		final BlockingQueue<NotifyCommand> handled = new ArrayBlockingQueue<>(4);
		NotifyDispatcher.getInstance().register("TS01", new NotifyHandler() {
			public boolean handle(NotifyCommand cmd) {
				return handled.add(cmd);
			}
		});
		HashMap params = new HashMap();
		params.put("k", "v");
		// The command is expected to be deferred: nothing is handled yet, and an alarm with the
		// command's name as its action is scheduled.
		NotifyDispatcher.getInstance().dispatch(new NotifyCommand("TS01", 60, params), true);
		assertTrue(handled.isEmpty());
		ScheduledAlarm alarm = alarmFor("TS01");
		assertNotNull(alarm);
		// The trigger time must be more than 50 000 ms ahead, consistent with the 60 given to the
		// command.
		assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 50 * 1000);
		fire(alarm);
		NotifyCommand cmd = handled.poll(5, TimeUnit.SECONDS);
		assertNotNull(cmd);
		// The params map must survive the trip through the alarm intent to the handler.
		assertEquals("v", cmd.getParams().get("k"));
		// The handler ran only once for the single fired alarm.
		assertFalse(handled.size() > 0);
	}
}
