/*
 * Saves a gift due one minute from now through GiftNotificationManager and checks that the next
 * scheduled alarm triggers exactly at its getGiftTime. It fires the alarm's PendingIntent and
 * waits up to 5 s for a single notification carrying the gift title. After the reminder, the
 * stored gift count is expected to be zero.
 */
package cn.lanvitor.biz.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.BookGiftInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** A booked gift arms an alarm at its time; the alarm shows the reminder once (J18). */
@RunWith(RobolectricTestRunner.class)
public class GiftNotificationManagerTest {
    @Test
    public void bookedGiftAlarmShowsReminder() throws Exception {
        NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        BookGiftInfo gift = new BookGiftInfo();
        gift.giftId = 55;
        gift.gameId = 1001;
        gift.title = "Gift ready";
        gift.summary = "Come and get it";
        // Set from the current clock so the alarm lies in the future; the same value is asserted
        // as the trigger time.
        gift.getGiftTime = System.currentTimeMillis() + 60000;
        assertTrue(GiftNotificationManager.getInstance().saveGift(gift));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("alarm armed", alarm);
        assertEquals(gift.getGiftTime, alarm.triggerAtTime);

        // send() delivers the alarm's intent directly instead of advancing time.
        alarm.operation.send();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Requires exactly one notification, so a duplicate reminder would fail the check.
        assertTrue("reminder shown", StartHost.runUntil(5000, () -> nm.size() == 1));
        assertEquals("Gift ready", String.valueOf(nm.getAllNotifications().get(0).tickerText));
        // Showing the reminder removes the gift row, so a count of 0 means it cannot be shown
        // again.
        assertEquals("shown once: row gone", 0, GiftNotificationManager.getInstance().getGiftCount());
    }
}
