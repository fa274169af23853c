/*
 * Feeds hand-built page JSON and server replies to the bridge's subscribe and unsubscribe result
 * handlers. It then checks the gift table, the scheduled alarm, and the notification raised when
 * the alarm's intent passes through NotificationsReceiver and NotificationsPushService. The
 * helpers build the page's giftInfo, build the server reply and read a stored gift back by its
 * scene id. The last test sends a getGift call without a sceneId through a BrowserTab's prompt
 * hook and parses the JSBridge.onCallback script it loads.
 */
package cn.lanvitor.biz.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;

import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.GiftDao;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.system.receiver.NotificationsReceiver;
import cn.lanvitor.system.service.NotificationsPushService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** J14/J36: a gift booking answered by the server is stored with its pickup time; its alarm later shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class GiftBookingTest {

    /**
     * Expected times are derived from this constant, so the default pickup time is exactly START
     * minus 1 800 000 ms.
     */
    private static final long START = 4102444800000L; // 2100-01-01

    /**
     * sceneId is the key that stored() looks the row up by, and gameId 7 is expected to be copied
     * into that row.
     */
    private static JSONObject page(long sceneId) throws Exception {
        return new JSONObject("{\"giftInfo\":{\"sceneId\":" + sceneId + ",\"gameId\":7,\"icon\":\"\",\"subscribeValid\":false}}");
    }

    private static JSONObject reply(String code, String data) throws Exception {
        // The data field is left out entirely when null, as in the unsubscribe reply; the msg "not
        // now" is what a refused booking echoes back.
        return new JSONObject("{\"state\":{\"code\":\"" + code + "\",\"msg\":\"not now\"}" + (data == null ? "" : ",\"data\":" + data) + "}");
    }

    private static BookGiftInfo stored(long sceneId) {
        return ((GiftDao) DaoFactory.getDao(GiftDao.class)).getGiftById(sceneId);
    }

    @Test
    public void bookedGiftIsStoredAndRemindedHalfAnHourBeforeStart() throws Exception {
        // Code 2000000 with no preGetTime stores START minus 30 minutes as the pickup time, for
        // example 4102444800000 - 1800000 = 4102443000000, and the next alarm is set for that same
        // moment.
        JSONObject answer = NineGameClientJSBridge.handleSubscriResult(new JSONObject(), page(900),
                reply("2000000", "{\"getStartTime\":" + START + ",\"msg\":{\"title\":\"Gift\",\"body\":\"Codes\"}}"));
        assertTrue(answer.toString(), answer.getBoolean("result"));

        BookGiftInfo gift = stored(900);
        assertNotNull(gift);
        assertEquals(7, gift.gameId);
        // The reply's msg title and body become the row's title and summary, and expired starts at
        // 0.
        assertEquals("Gift", gift.title);
        assertEquals("Codes", gift.summary);
        assertEquals(START - 30 * 60 * 1000, gift.getGiftTime);
        assertEquals(0, gift.expired);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(START - 30 * 60 * 1000, alarm.triggerAtTime);
    }

    @Test
    public void firedReminderShowsTheGiftNotification() throws Exception {
        NineGameClientJSBridge.handleSubscriResult(new JSONObject(), page(903),
                reply("2000000", "{\"getStartTime\":" + START + ",\"msg\":{\"title\":\"Gift soon\",\"body\":\"Codes\"}}"));
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The saved intent of the alarm's PendingIntent is delivered by hand instead of advancing
        // the clock.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        // the alarm's broadcast reaches the receiver, which hands it to the push service
        new NotificationsReceiver().onReceive(app, fired);
        // The receiver only forwards the intent to the push service, so the service is then built
        // and started with that same intent to run the notification path.
        Intent toService = FeatureScreens.nextStartedService(NotificationsPushService.class);
        assertEquals(fired.getAction(), toService.getAction());
        ServiceController<NotificationsPushService> service = Robolectric.buildService(NotificationsPushService.class, toService).create();
        try {
            service.startCommand(0, 1);
            final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // Any posted notification whose ticker text equals the booked title counts as a match.
            assertTrue(FeatureScreens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (Notification n : notifications.getAllNotifications()) {
                        if ("Gift soon".equals(String.valueOf(n.tickerText))) {
                            return true;
                        }
                    }
                    return false;
                }
            }));
        } finally {
            // Destroyed in finally so the service is shut down even when the await fails.
            service.destroy();
        }
    }

    @Test
    public void givenPickupTimeIsKeptAndUnbookingRemovesTheGift() throws Exception {
        JSONObject answer = NineGameClientJSBridge.handleSubscriResult(new JSONObject(), page(901),
                reply("2000000", "{\"getStartTime\":" + START + ",\"preGetTime\":" + (START - 5000) + ",\"msg\":{\"title\":\"G\"}}"));
        assertTrue(answer.toString(), answer.getBoolean("result"));
        // A preGetTime in the reply is stored unchanged as the pickup time, replacing the
        // START-minus-30-minutes default.
        assertEquals(START - 5000, stored(901).getGiftTime);

        // An unsubscribe reply with the success code and no data removes the row for that scene.
        answer = NineGameClientJSBridge.handleUnsubscriResult(new JSONObject(), page(901), reply("2000000", null));
        assertTrue(answer.getBoolean("result"));
        assertNull(stored(901));
    }

    @Test
    public void refusedBookingStoresNothing() throws Exception {
        // A code other than 2000000 yields result false with the server msg echoed, and nothing is
        // stored even though the data holds a start time.
        JSONObject answer = NineGameClientJSBridge.handleSubscriResult(new JSONObject(), page(902),
                reply("5000021", "{\"getStartTime\":" + START + ",\"msg\":{\"title\":\"G\"}}"));
        assertFalse(answer.getBoolean("result"));
        assertEquals("not now", answer.getString("msg"));
        assertNull(stored(902));
    }

    @Test
    public void giftCallWithoutSceneIdGetsAFailedCallback() throws Exception {
        BrowserTab tab = new BrowserTab(RuntimeEnvironment.getApplication());
        // giftInfo in the args has no sceneId, and callbackId 3 is the id the bridge has to answer
        // to.
        String call = "{\"clz\":\"NineGameClient\",\"method\":\"getGift\",\"args\":{\"giftInfo\":{\"gameId\":7,\"name\":\"G\"},\"statInfo\":{},\"callbackId\":3}}";
        shadowOf(tab).getWebChromeClient().onJsPrompt(tab, null, call, "", new JsPromptResult(r -> { }));
        // Idling the main looper runs what the bridge posted, including the script it loads into
        // the tab.
        shadowOf(Looper.getMainLooper()).idle();
        String js = String.valueOf(shadowOf(tab).getLastLoadedUrl());
        String head = "JSBridge.onCallback(3,";
        assertTrue(js, js.contains(head));
        // Takes the text between the callback head and the last character, which is taken to be
        // the closing parenthesis, and expects result false in it.
        assertFalse(new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1)).getBoolean("result"));
    }
}
