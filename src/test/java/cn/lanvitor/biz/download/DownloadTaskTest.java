/*
 * Runs the download-by-game-id flow inside the StartHost application, whose servers StartHost.stop
 * shuts down after all tests. The success case sets up mounted storage with free blocks and a
 * connected WiFi network, then starts DownloadTask for an id with no record. It polls with
 * StartHost.runUntil until a record appears in DownloadDao and a started intent reaches
 * DownloadService with a downloadRecord extra. The failure case points the API host preference at
 * a local server answering 500, listens on the event bus for animation toasts, and expects a
 * dialog, a failure toast and then the dialog closed.
 */
package cn.lanvitor.biz.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.stubs.StandInServers;
import cn.lanvitor.system.service.DownloadService;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.annotation.Config;

/**
 * Download by game id (J6): no record yet -> game info from the API server (2301 /tclient.html) ->
 * the records stored and IPC 20001 reaching the download service of the back process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class)
public class DownloadTaskTest {
    @AfterClass
    public static void stopServers() {
        StartHost.stop();
    }

    @Test
    public void gameIdFetchesInfoStoresRecordsAndStartsService() throws Exception {
        // WiFi, a mounted card with room: the checks a download passes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the storage path 100000 blocks, 50000 free and 50000 available, so a free-space
        // check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        // The id is passed as text; the record is later looked up by the number 1002.
        DownloadTask.start(activity, "1002", false);

        assertTrue("record stored", StartHost.runUntil(10000, () -> dao.findRecordByGameId(1002) != null));
        DownloadRecord apk = dao.findRecordByGameId(1002);
        assertEquals("cn.example.blocks", apk.downloadUrl);
        // Scans every intent StartHost recorded as started. Only one that names DownloadService
        // and carries downloadRecord counts, so other starts do not end the wait.
        assertTrue("IPC 20001 started the download service", StartHost.runUntil(10000, () -> {
            for (Intent i : StartHost.started) {
                if (i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())
                        && i.hasExtra("downloadRecord")) return true;
            }
            return false;
        }));
    }

    @Test
    public void failedInfoRequestClosesTheDialogAndSaysSo() throws Exception {
        // the API server answers 500 to everything
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Every request gets status 500, and the length -1 tells HttpServer to send no
            // response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        SharedPreferences prefs = app.getPrefs();
        // The current host is saved so the finally block can put it back even if an assertion
        // fails.
        String apiHost = prefs.getString(StandInServers.PREF_API_HOST, "");
        // The host is built from the port the system assigned to the failing server, since it was
        // bound to port 0.
        prefs.edit().putString(StandInServers.PREF_API_HOST, "http://127.0.0.1:" + failing.getAddress().getPort()).commit();
        List<String> toasts = new CopyOnWriteArrayList<String>();
        MessageListener toastListener = new MessageListener() {
            @Override
            public void handleMessage(Message2 msg) {
                // Only each toast's title is kept. The cast assumes every SHOW_ANIMATIONS_TOAST
                // message carries an AnimationsToastInfo.
                toasts.add(((AnimationsToastInfo) msg.obj).title);
            }
        };
        app.getEventBus().register(EventType.SHOW_ANIMATIONS_TOAST, toastListener);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadTask.start(activity, "1003", false);
            // A dialog must exist first, because the last check calls isShowing on the latest
            // dialog and would throw on null.
            assertTrue(StartHost.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null));
            // This wait is the longest, as the failed request must return before the toast is
            // posted.
            assertTrue("failure toast", StartHost.runUntil(20000, () -> toasts.contains("启动下载任务失败")));
            assertTrue("dialog closed", StartHost.runUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            // commit writes synchronously, so the old host is back in place when this method
            // returns.
            prefs.edit().putString(StandInServers.PREF_API_HOST, apiHost).commit();
            failing.stop(0);
        }
    }
}
