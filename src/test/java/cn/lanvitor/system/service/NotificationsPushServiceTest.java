/*
 * Runs NotificationsPushService under Robolectric, gives saveAndSchedule a JSON list with one
 * notice, and then checks what reached the shadow NotificationManager. One test checks the extras
 * of the tap intent, and the other checks that saving the same message twice leaves a single
 * notification. Each test destroys the service in finally before it reads the manager.
 */
package cn.lanvitor.system.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A pushed notice's tap is routed by its type id (MainActivity: 1 game upgrades, 2 home, else its target). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushServiceTest {

    @Test
    public void noticeTapCarriesItsTypeAndTarget() throws Exception {
        ServiceController<NotificationsPushService> service = Robolectric.buildService(NotificationsPushService.class).create();
        try {
            // The manager is read right after this call, so the test depends on a displayTime of 0
            // posting the notice during saveAndSchedule.
            service.get().saveAndSchedule(new JSONArray().put(new JSONObject().put("msgId", 11).put("typeId", 1)
                    .put("title", "星海远征更新").put("summary", "2.1.0").put("displayTime", 0).put("targetLocation", "/upgrade")));
        } finally {
            service.destroy();
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent returns the Intent the PendingIntent was built with, so its extras can be
        // read without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // 0 is the fallback for a missing extra, so a tap intent carrying no extras fails here.
        assertEquals(1, tap.getIntExtra("notifications_type", 0));
        assertEquals(11, tap.getIntExtra("notifications_id", 0));
        assertEquals("/upgrade", tap.getStringExtra("notifications_targert_location"));
    }

    @Test
    public void sameMessageAgainReplacesItsOwnNotice() throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("msgId", 12).put("typeId", 3)
                .put("title", "新区开服").put("summary", "今晚八点").put("displayTime", 0).put("targetLocation", "/server"));
        ServiceController<NotificationsPushService> service = Robolectric.buildService(NotificationsPushService.class).create();
        try {
            service.get().saveAndSchedule(list);
            service.get().saveAndSchedule(list);
        } finally {
            service.destroy();
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A second post under a new id would leave 2 here, so the same msgId has to reuse its
        // notification id.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
