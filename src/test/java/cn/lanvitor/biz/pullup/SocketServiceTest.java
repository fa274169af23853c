package cn.lanvitor.biz.pullup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.page.PageId;
import cn.lanvitor.system.service.NotificationsPushService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J33: the push service's pull-up server on 127.0.0.1:9998 answers browser pages. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    private ServiceController<NotificationsPushService> service;

    @Before
    public void startPushService() throws Exception {
        // the port is fixed: another test JVM's push service may hold it for a while
        long end = System.currentTimeMillis() + 240000;
        // Checks every 200 ms for up to 240 s before giving up.
        while (!portFree() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("127.0.0.1:9998 stays taken by another process", portFree());
        service = Robolectric.buildService(NotificationsPushService.class).create();
    }

    private static boolean portFree() {
        try {
            // Binding with a backlog of 1 on the loopback address is only a probe; the socket is
            // closed at once so that the service can bind the port.
            ServerSocket probe = new ServerSocket(9998, 1, InetAddress.getByName("127.0.0.1"));
            probe.close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @After
    public void stopPushService() {
        // Destroyed after every test; the next setup still checks the port before creating a new
        // service.
        service.destroy();
    }

    private static JSONObject ask(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9998/?" + query).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        // Status and header are checked before the body is read, so every test covers them.
        assertEquals(200, conn.getResponseCode());
        assertEquals("*", conn.getHeaderField("Access-Control-Allow-Origin"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads until end of stream, where read returns -1.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        conn.disconnect();
        // The body is decoded as UTF-8 and must be a single JSON object.
        return new JSONObject(out.toString("UTF-8"));
    }

    @Test
    public void answersCanSetChannel() throws Exception {
        JSONObject answer = ask("ac=101");
        assertTrue(answer.getBoolean("result"));
        assertTrue(answer.getJSONObject("data").getBoolean("canSetCh"));
        assertTrue(answer.getJSONObject("data").has("versionName"));
    }

    @Test
    public void gameRequestOpensGameDetailForQuickDownload() throws Exception {
        // ac=1 with gi=42 and a channel ch asks for a game; the id must be recorded for quick
        // download and an activity start must be queued.
        JSONObject answer = ask("ac=1&gi=42&ch=chx");
        assertTrue(answer.toString(), answer.getBoolean("result"));
        assertTrue(PullUpManager.isGameIdForQuickDownload(42));

        // The queued intent must target MainActivity, with the game detail page's ordinal as
        // page_id and a url that contains gameId=42.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PageId.PAGE_ID_GAME_DETAIL.ordinal(), started.getIntExtra("page_id", -1));
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains("gameId=42"));
    }

    @Test
    public void requestWithoutIdIsRefused() throws Exception {
        // Without gi, the answer has result false and a non-null msg, and no game id is marked for
        // quick download.
        JSONObject answer = ask("ac=1");
        assertFalse(answer.getBoolean("result"));
        assertFalse(answer.isNull("msg"));
        assertFalse(PullUpManager.isGameIdForQuickDownload(0));
    }
}
