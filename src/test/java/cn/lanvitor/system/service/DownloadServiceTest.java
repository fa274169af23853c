/*
 * Runs full apk downloads against a local HTTP server that serves single byte ranges, can hold or
 * slow responses, and logs each Range header. A test first stores a record through
 * DownloadHelper.startDownload. It then hands IPC 20001 to DownloadMessageHandler and runs the
 * started DownloadService under one ServiceController kept across deliveries. Progress is watched
 * by polling the DAO record, the notification's action button, the web-page package state and the
 * started installer activity. gate and slow let a test stop a download at a known point, and
 * tearDown releases the gate before destroying the service.
 */
package cn.lanvitor.system.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.lanvitor.R;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.db.PacketDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.ipc.DownloadMessageHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Downloads an apk from a local ranged HTTP server through the service the way the back process
 * does: IPC 20001 -> DownloadMessageHandler -> DownloadService -> HttpDownloader -> DownloadNotifier.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /** Own id per test: the DAO singletons outlive one test inside this JVM. */
    private static int nextGameId = 4200;
    /**
     * An instance field, so each test instance takes the next id from the static counter and never
     * matches an earlier test's record.
     */
    private final int GAME_ID = ++nextGameId;
    private static final String PKG = "com.example.game";
    /**
     * Only a single closed range matches; any other Range header falls back to a full 200
     * response.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private static final byte[] ICON = "PNG-icon-bytes".getBytes();
    /**
     * 1 MiB body; i*31 alone would repeat every 256 bytes, and adding i>>9 shifts each 512-byte
     * block (byte 0 is 0, byte 512 is 1), so a misplaced range changes the compared bytes.
     */
    private final byte[] body = new byte[1024 * 1024];
    private byte[] dataPack;
    /**
     * Every request in arrival order: the Range header, "null" for none, or "missing" for a 404
     * path; added on server threads and printed by waitFor on timeout.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** While set, a request for bytes past the first 100 KiB waits until it is released. */
    private volatile CountDownLatch gate;
    /** While set, ranges are sent 8 KiB at a time with pauses; served counts the finished ones. */
    private volatile boolean slow;
    /**
     * Incremented on server threads after a slow range is written in full.
     */
    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
    private HttpServer server;
    private NineGameClientApplication app;
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + (i >> 9));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> serve(ex, body));
        server.createContext("/data.zip", ex -> serve(ex, dataPack));
        server.createContext("/icon.png", ex -> {
            ex.sendResponseHeaders(200, ICON.length);
            ex.getResponseBody().write(ICON);
            ex.close();
        });
        server.createContext("/missing.apk", ex -> {
            ranges.add("missing");
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // A cached pool serves several ranges at once, including ones held on the gate; the
        // default executor would handle one exchange at a time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts each test on connected WiFi; the WiFi-loss test later switches it to mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Releases any request still held so its handler thread does not wait out its ten seconds
        // after the test.
        if (gate != null) gate.countDown();
        if (controller != null) controller.destroy();
        server.stop(0);
    }

    private void serve(HttpExchange ex, byte[] body) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Without a usable Range the whole body goes out with 200.
        int from = 0, to = body.length - 1, code = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches()) {
                from = Integer.parseInt(m.group(1));
                // The end is clamped to the last byte: bytes=0-99999999 on the 1048576-byte body
                // gives to = 1048575 and Content-Range bytes 0-1048575/1048576.
                to = Math.min(Integer.parseInt(m.group(2)), body.length - 1);
                code = 206;
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
        }
        // Read once into a local, as a test may clear the field while handlers run.
        CountDownLatch g = gate;
        // A range starting at byte 0 passes; every range starting later waits for the latch.
        if (g != null && from > 0) {
            try {
                // The wait is capped at ten seconds and its outcome ignored, so an unreleased
                // latch only delays the response.
                g.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        // Content length is the inclusive range size; bytes=0-102399 sends 102400 bytes.
        ex.sendResponseHeaders(code, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            if (slow) {
                // segment 2 ends before segment 1 and so takes the last chunk; it and segment 0's
                // second chunk crawl, so a stop finds them open
                int pause = from >= 716800 ? 40 : from >= 409600 ? 2 : 3;
                for (int o = from; o <= to; o += 8192) {
                    // The final chunk is shorter when the range size is not a multiple of 8192.
                    out.write(body, o, Math.min(8192, to - o + 1));
                    out.flush();
                    Thread.sleep(pause);
                }
                // Reached only when the whole range was written, not when the client hung up.
                served.incrementAndGet();
            } else
            out.write(body, from, to - from + 1);
        } catch (InterruptedException ignored) {
        } catch (java.io.IOException ignored) {
            // the client hung up (pause)
        }
    }

    /** What the main process does on a download click: store the record, send IPC 20001. */
    private DownloadRecord newDownload() throws Exception {
        return newDownload("/game.apk");
    }

    private DownloadRecord newDownload(String path) throws Exception {
        return newDownload(path, new JSONArray());
    }

    /**
     * Builds game details as the main process passes them: base info with an icon URL on this
     * server, and an apk entry whose fileSize is the full body length plus the given data packs.
     */
    private DownloadRecord newDownload(String path, JSONArray data) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        JSONObject info = new JSONObject().put("gameInfo", new JSONObject()
                .put("base", new JSONObject().put("gameId", GAME_ID).put("gameName", "Game").put("category", "rpg")
                        .put("gameIcon", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", PKG).put("versionName", "1.0")
                        .put("versionCode", 12).put("downloadUrl", url).put("fileSize", body.length).put("pkgId", 345)).put("data", data)));
        DownloadHelper.startDownload(info, false);
        // Looked up by game id and package name, the same pair every later check uses.
        DownloadRecord record = dao().findRecord(GAME_ID, PKG);
        assertNotNull("startDownload stores the record", record);
        return record;
    }

    private static DownloadDao dao() {
        return DaoFactory.getDao(DownloadDao.class);
    }

    /** Back-process side of IPC 20001; the started service intent is run by Robolectric. */
    private void deliver20001(DownloadRecord record) {
        Bundle data = new Bundle();
        data.putParcelable("parcelable_val", record);
        data.putBoolean("add_queue", false);
        new DownloadMessageHandler(app).onResult(20001, data);
        Intent started = nextStarted(DownloadService.class);
        // The first delivery creates the service; later ones send another start, with id 2, to the
        // same instance.
        controller = controller == null ? Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1)
                : controller.withIntent(started).startCommand(0, 2);
    }

    private Intent nextStarted(Class<?> service) {
        // Starts of other services are consumed and skipped; the first start of the wanted class
        // is returned.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private void waitFor(String what, long ms, Check c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                DownloadRecord r = dao().findRecord(GAME_ID, PKG);
                // The timeout message carries the range log and the record's progress, offsets and
                // speed field.
                throw new AssertionError("timed out: " + what + " " + ranges + (r == null ? "" : " state " + r.progress + " " + r.startTime + "/" + r.endTime + " code " + r.speed));
            }
            Thread.sleep(20);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    private int state(int gameId) {
        DownloadRecord r = dao().findRecord(gameId, PKG);
        // -1 when no record exists, which no awaited state equals.
        return r == null ? -1 : r.progress;
    }

    @Test
    public void downloadRunsToCompleteFileWithRecordNotificationAndInstall() throws Exception {
        gate = new CountDownLatch(1);
        DownloadRecord record = newDownload();
        deliver20001(record);
        // A second request means a range past byte 0 is now held at the gate, so the download is
        // caught midway.
        waitFor("first ranges", 10000, () -> ranges.size() >= 2);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("download notification shown", 1, nm.size());
        assertEquals(1, state(GAME_ID));
        assertEquals("web page state: downloading", "104", PackageStateHelper.getPackageState(app, GAME_ID, PKG, 12));
        // Releasing the gate lets the held ranges finish.
        gate.countDown();

        waitFor("record complete", 10000, () -> state(GAME_ID) == 3);
        // record.label is the apk's local path; its bytes must equal the whole body.
        assertArrayEquals(body, Files.readAllBytes(new File(record.label).toPath()));
        DownloadRecord stored = dao().findRecord(GAME_ID, PKG);
        assertEquals(body.length, stored.startTime);
        assertEquals(body.length, stored.endTime);
        // The first request is the probe, the 102400 bytes from offset 0.
        assertEquals("probe range first", "bytes=0-102399", ranges.get(0));
        assertEquals("web page state: downloaded", "107", PackageStateHelper.getPackageState(app, GAME_ID, PKG, 12));
        // the game's icon was fetched next to the record (DownloadManager2.downloadFile)
        waitFor("icon saved", 5000, () -> new File(record.category).isFile());
        assertArrayEquals(ICON, Files.readAllBytes(new File(record.category).toPath()));

        // auto_install defaults to on: the finished apk goes to the system installer
        waitFor("installer started", 5000, () -> peekInstall() != null);
        Intent install = peekInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(record.label, install.getData().getPath());
    }

    @Test
    public void dataPackDownloadsWithTheApkAndIsExtractedUnderTheStorage() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with a single main.obb entry whose content is the icon bytes.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("main.obb"));
            z.write(ICON);
        }
        dataPack = zip.toByteArray();
        // External storage must read as mounted for the pack to be extracted under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
        DownloadRecord record = newDownload("/game.apk", new JSONArray().put(new JSONObject().put("pkgId", 346).put("fileSize", dataPack.length)
                .put("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/data.zip").put("extractPath", obb.getPath())));
        deliver20001(record);
        // The data pack has its own record, which needs its own 20001 delivery.
        deliver20001(dao().findPacketRecord(GAME_ID, PKG));

        // A packet row for the package marks extraction done; the obb and the apk are then
        // compared byte for byte.
        waitFor("pack extracted", 10000, () -> DaoFactory.getDao(PacketDao.class).getPacket(PKG) != null);
        assertArrayEquals(ICON, Files.readAllBytes(new File(obb, "main.obb").toPath()));
        assertArrayEquals(body, Files.readAllBytes(new File(record.label).toPath()));
        waitFor("installer started", 5000, () -> peekInstall() != null);
    }

    private Intent installIntent;

    /**
     * getNextStartedActivity consumes each start, so the first VIEW intent is cached; any other
     * activity taken while looking is dropped.
     */
    private Intent peekInstall() {
        if (installIntent == null) {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) installIntent = i;
        }
        return installIntent;
    }

    private Bundle idBundle() {
        Bundle b = new Bundle();
        b.putInt("game_id", GAME_ID);
        b.putString("pkg_name", PKG);
        b.putString("json_object", "{}");
        return b;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification's action button as shown: its text, and a click on it. */
    private Button actionButton() {
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        // Inflates the notification's RemoteViews into a throwaway parent to read the button as
        // displayed.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return (Button) v.findViewById(R.id.btnAction);
    }

    /** The action button's text of the one notification shown, or null (e.g. while it is re-posted). */
    private String buttonText() {
        // Returns null instead of failing, so waitFor keeps polling while the count is briefly not
        // one.
        if (notifications().size() != 1) return null;
        View v = notifications().getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        return ((Button) v.findViewById(R.id.btnAction)).getText().toString();
    }

    @Test
    public void notificationButtonPausesAndCancelRemovesIt() throws Exception {
        gate = new CountDownLatch(1);
        DownloadRecord record = newDownload();
        deliver20001(record);
        waitFor("first ranges", 10000, () -> ranges.size() >= 2);

        Button pause = actionButton();
        assertEquals("暂停", pause.getText().toString());
        // The click leads to a new start of DownloadService, which the next line runs on the same
        // controller.
        pause.performClick();
        controller.withIntent(nextStarted(DownloadService.class)).startCommand(0, 2);
        waitFor("paused", 5000, () -> state(GAME_ID) == 2);
        waitFor("paused notification", 5000, () -> "继续".equals(buttonText()));

        // IPC 20004: cancel drops the notification
        Bundle data = new Bundle();
        data.putParcelable("parcelable_val", dao().findRecord(GAME_ID, PKG));
        // 20004 removes the notification; the record stays paused in state 2.
        new DownloadMessageHandler(app).onResult(20004, data);
        assertEquals(0, notifications().size());
        assertEquals(2, state(GAME_ID));
    }

    @Test
    public void leavingWifiPausesRunningDownloads() throws Exception {
        gate = new CountDownLatch(1);
        DownloadRecord record = newDownload();
        deliver20001(record);
        waitFor("first ranges", 10000, () -> ranges.size() >= 2);

        // WiFi gone: what the app's network receiver posts
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes mobile LTE first; the event posted next makes the service
        // look at it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        app.getEventBus().postWithArg(cn.lanvitor.module.message.EventType.NETWORK_STATE_CHANGED, 1, 2);

        // The WiFi-loss outcome is state 9 with 200 in the speed field, apart from a user pause in
        // state 2.
        waitFor("paused for WiFi", 5000, () -> state(GAME_ID) == 9);
        assertEquals("reason: WiFi lost", 200, dao().findRecord(GAME_ID, PKG).speed);
        assertEquals("108", PackageStateHelper.getPackageState(app, GAME_ID, PKG, 12));
        waitFor("paused notification", 5000, () -> "继续".equals(buttonText()));
    }

    @Test
    public void stopAllThenResumeAllCompletesTheDownload() throws Exception {
        // Slow streaming so the stop below finds ranges still open.
        slow = true;
        DownloadRecord record = newDownload();
        deliver20001(record);
        // stopped with segment 1 done, segment 2 inside the last chunk and segment 0 receiving
        waitFor("probe, segments 1 and 2 served " + ranges, 10000, () -> ranges.size() >= 5 && served.get() >= 3);
        Bundle stop = new Bundle();
        stop.putBoolean("cancel_notify", false);
        stop.putBoolean("auto_stop", true);
        new DownloadMessageHandler(app).onResult(20005, stop); // stop all, saved as 9
        waitFor("stopped", 5000, () -> state(GAME_ID) == 9);
        // Resume all must pick up the record saved in state 9 and finish the file without
        // corrupting it.
        new DownloadMessageHandler(app).onResult(20006, null); // resume all takes up state 9
        waitFor("record complete", 10000, () -> state(GAME_ID) == 3);
        assertArrayEquals(body, Files.readAllBytes(new File(record.label).toPath()));
    }

    @Test
    public void serverErrorEndsFailedWithRetryButton() throws Exception {
        // This path answers every request with 404 and no body.
        DownloadRecord record = newDownload("/missing.apk");
        deliver20001(record);
        // retries (state 4, code 300) end in a failure with the wrong-status code 201
        waitFor("failed", 20000, () -> state(GAME_ID) == 4 && dao().findRecord(GAME_ID, PKG).speed == 201);
        waitFor("retry button", 5000, () -> "重试".equals(buttonText()));
    }

    @Test
    public void pauseThenResumeContinuesFromStoredRanges() throws Exception {
        gate = new CountDownLatch(1);
        DownloadRecord record = newDownload();
        deliver20001(record);
        // probe + two siblings + segment 0's next chunk, asked for once the probe bytes are written
        waitFor("4 range requests " + ranges, 10000, () -> ranges.size() >= 4);

        new DownloadMessageHandler(app).onResult(20002, idBundle()); // pause
        waitFor("paused", 5000, () -> state(GAME_ID) == 2);
        // startTime counts bytes done: exactly the probe's 102400, since every later range is
        // still held at the gate.
        assertEquals("paused with the probe's bytes done", 102400, dao().findRecord(GAME_ID, PKG).startTime);
        assertEquals("web page state: paused", "103", PackageStateHelper.getPackageState(app, GAME_ID, PKG, 12));
        // The gate is cleared first so resumed requests pass, and the log is cleared so only
        // resumed requests are checked.
        CountDownLatch held = gate;
        gate = null;
        ranges.clear();
        // The handlers released here logged their Range before the log was cleared, so they add no
        // entries.
        held.countDown();

        new DownloadMessageHandler(app).onResult(20003, idBundle()); // resume
        waitFor("record complete", 10000, () -> state(GAME_ID) == 3);
        assertArrayEquals(body, Files.readAllBytes(new File(record.label).toPath()));
        assertFalse(ranges.isEmpty());
        for (String r : ranges) {
            Matcher m = RANGE.matcher(r);
            assertTrue(r, m.matches());
            // No resumed range may start below 102400, the bytes already stored before the pause.
            assertTrue("resume asks again for bytes already stored: " + r, Long.parseLong(m.group(1)) >= 102400);
        }
    }
}
