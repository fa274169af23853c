/*
 * Checks that creating the push service schedules exactly one repeating alarm aimed at the
 * notifications receiver with the follow-sync action. The service is created and destroyed twice,
 * so the second create must not leave a second alarm behind. The helper filters the shadow alarm
 * list by action and asserts that every match targets the receiver class.
 */
package cn.lanvitor.biz.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.system.receiver.NotificationsReceiver;
import cn.lanvitor.system.service.NotificationsPushService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J37: the push service keeps one 10-minute follow-sync alarm to its receiver. */
@RunWith(RobolectricTestRunner.class)
public class SyncAlarmHelperTest {

    /**
     * Collects the scheduled alarms whose saved intent carries the sync action. An alarm with that
     * action but a different component fails the test here instead of being skipped.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> syncAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("cn.lanvitor.notifications.syncFollow".equals(intent.getAction())) {
                assertEquals(NotificationsReceiver.class.getName(), intent.getComponent().getClassName());
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void pushServiceSchedulesOneRepeatingSyncEveryTenMinutes() {
        long before = System.currentTimeMillis();
        // A second service lifecycle: if each create added its own alarm, the count below would be
        // 2 instead of 1.
        Robolectric.buildService(NotificationsPushService.class).create().destroy();
        Robolectric.buildService(NotificationsPushService.class).create().destroy();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = syncAlarms();
        assertEquals(1, alarms.size());
        assertEquals(10 * 60 * 1000, alarms.get(0).interval);
        assertEquals(AlarmManager.RTC, alarms.get(0).type);
        // The first trigger must come at least one interval after the time read before creation.
        // For example, before=1000 requires triggerAtTime >= 1000 + 600000 = 601000.
        assertTrue(alarms.get(0).triggerAtTime >= before + 10 * 60 * 1000);
    }
}
