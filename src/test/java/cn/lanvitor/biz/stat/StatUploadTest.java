/*
 * Checks the stat and debug-log pipeline end to end against a local HTTP server that records each
 * request's path and body and answers each with the same JSON reply. Events from StatReporter and
 * lines from Logger are flushed into encrypted rows, which the test reads back through
 * decryptInPlace. An onRun call then builds a request intent. The test finds that intent among the
 * started services, runs it in NineGameRequestService, checks the body the server got, and waits
 * until the uploaded rows are deleted. The stat test shows a regular run sends priority-2 rows
 * only. The log test shows error lines are sent, warn lines are not, and day-old chunks are
 * dropped.
 */
package cn.lanvitor.biz.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.e.RequestService;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DebugLogDao;
import cn.lanvitor.model.db.StatRepository;
import cn.lanvitor.model.pojo.BinaryMessage;
import cn.lanvitor.model.pojo.DataChunk;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.service.NineGameRequestService;

/**
 * Stat events and kept log lines are stored encrypted through the provider, the ones due are
 * uploaded to the stat/log host, and the uploaded rows are removed once the server accepted them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {
    private HttpServer server;
    /**
     * Holds "path body" for each request, up to 20. add throws once the queue is full.
     */
    private final BlockingQueue<String> bodies = new ArrayBlockingQueue<String>(20);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. It is read back below for the API host pref.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The path and the body are joined with one space, so a test can check both in one
                // string.
                bodies.add(ex.getRequestURI().getPath() + " " + read(ex.getRequestBody()));
                byte[] answer = "{\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{}}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            }
        });
        server.start();
        // Points the client's API host at this server, so the request service posts here.
        NineGameClientApplication.getInstance().getPrefs().edit()
                .putString("pref_setting_client_api_host", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void importantStatEventsAreUploadedThenDeleted() throws Exception {
        // a download click on a game carrying its stat, and a page view
        JSONObject game = new JSONObject("{\"gameInfo\":{\"base\":{\"gameId\":77}},"
                + "\"statInfo\":{\"action\":\"btn_down\",\"a1\":\"game9\",\"a3\":\"a3\"}}");
        // The stat fields and the gameId end up in one backtick-separated line:
        // btn_down`game9`77`a3.
        StatReporter.sendStatWithObject(game, null, null, null, null);
        StatReporter.sendStatWithObject(null, "page_view", "p1", "", "");
        StatisticsManager stats = StatisticsManager.getInstance();
        // flush writes the buffered events to the stat table before the rows are read back.
        stats.flush();
        // The click is stored at priority 2 and the page view at priority 1. Its two empty fields
        // leave backticks with nothing between them.
        assertTrue(storedStats(2).contains("btn_down`game9`77`a3"));
        assertTrue(storedStats(1).contains("page_view`p1``"));

        stats.onRun(2); // a regular send: the important events only
        // nextRequest consumes started-service intents until one carries request type 5401.
        // Earlier intents are discarded.
        Intent sent = nextRequest(5401);
        String data = ((Request) sent.getParcelableExtra(RequestService.EXTRA_REQUEST)).getString("business_stat_data");
        assertTrue(data, data.contains("btn_down`game9`77`a3"));
        assertFalse(data.contains("page_view"));

        // Running the intent in the request service performs the HTTP call to the local server.
        Robolectric.buildService(NineGameRequestService.class, sent).create().startCommand(0, 1);
        // Waits up to ten seconds for the server to record the upload.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        assertTrue(body, body.startsWith("/api/client.log.stat "));
        assertTrue(body, body.contains("btn_down`game9`77`a3"));
        // Deletion follows the server's answer through the main looper. The loop idles it and
        // sleeps up to 500 times 10 ms, about five seconds, until the row is gone.
        for (int i = 0; i < 500 && storedStats(2).contains("btn_down`game9"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(storedStats(2).contains("btn_down`game9"));
        assertTrue(storedStats(1).contains("page_view`p1``")); // waits for the long interval
    }

    @Test
    public void keptErrorLogsAreUploadedThenDeleted() throws Exception {
        // The error line is meant to be uploaded. The warn line must stay out of the upload.
        Logger.error("upload me %s", "marker-e1");
        Logger.warn("keep here %s", "marker-w1");
        DebugLogUploader logs = DebugLogUploader.getInstance();
        logs.flush();
        assertTrue(storedLogs().contains("marker-e1"));
        // a chunk older than a day is dropped, not sent
        byte[] old = AppUtils.encryptBytes("[{\"level\":16,\"msg\":\"marker-old\"}]".getBytes(StandardCharsets.UTF_8));
        // Inserted by hand with a timestamp two days back, since 86400000 ms is one day.
        DaoFactory.getDao(DebugLogDao.class).insertLog(new DataChunk(0, old, 3, System.currentTimeMillis() - 2 * 86400000L));
        assertTrue(storedLogs().contains("marker-old"));

        // onRun(1) builds request type 5501 and also drops the stale chunk, which is gone from
        // storage before any upload happens.
        logs.onRun(1);
        Intent sent = nextRequest(5501);
        String data = ((Request) sent.getParcelableExtra(RequestService.EXTRA_REQUEST)).getString("debug_log_data");
        assertTrue(data, data.contains("upload me marker-e1"));
        // The error line goes out with "level":6 in its JSON.
        assertTrue(data, data.contains("\"level\":6"));
        assertFalse(data.contains("marker-w1"));
        assertFalse(data.contains("marker-old"));
        assertFalse(storedLogs().contains("marker-old"));

        Robolectric.buildService(NineGameRequestService.class, sent).create().startCommand(0, 1);
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        assertTrue(body, body.contains("upload me marker-e1"));
        for (int i = 0; i < 500 && storedLogs().contains("marker-e1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(storedLogs().contains("marker-e1"));
    }

    /**
     * Walks the started-service intents, skipping any without a Request or with another type. It
     * throws an AssertionError once the queue runs dry.
     */
    private static Intent nextRequest(int type) {
        Intent intent;
        while ((intent = shadowOf(NineGameClientApplication.getInstance()).getNextStartedService()) != null) {
            Request request = intent.getParcelableExtra(RequestService.EXTRA_REQUEST);
            if (request != null && request.getRequestType() == type) {
                return intent;
            }
        }
        throw new AssertionError("no request " + type + " sent");
    }

    /** The decrypted text of the stored stat rows of the priority. */
    private static String storedStats(int priority) {
        StringBuilder sb = new StringBuilder();
        // Each row's payload is sealed, so it is decrypted before appending. Rows are separated by
        // newlines.
        for (Object o : DaoFactory.getDao(StatRepository.class).queryStats("priority=?", new String[] {String.valueOf(priority)})) {
            sb.append(plain(((BinaryMessage) o).payload)).append('\n');
        }
        return sb.toString();
    }

    private static String storedLogs() {
        StringBuilder sb = new StringBuilder();
        for (DataChunk chunk : DaoFactory.getDao(DebugLogDao.class).getAllLogs()) {
            sb.append(plain(chunk.data)).append('\n');
        }
        return sb.toString();
    }

    private static String plain(byte[] sealed) {
        // decryptInPlace works on the array itself and returns the offset and the length of the
        // plain text within it.
        int[] range = AppUtils.decryptInPlace(sealed);
        return new String(sealed, range[0], range[1], StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Stops on a read of 0 or -1. The body is decoded as UTF-8 only after all of it is read.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
