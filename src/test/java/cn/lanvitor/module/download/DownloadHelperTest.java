/*
 * Calls DownloadHelper.startDownload with game-info JSON built by info(), then looks for a stored
 * record through DownloadDao and for events heard on the app's event bus. setUp fakes mounted
 * external storage with free blocks and an active WiFi connection, so the checks pass unless a
 * test changes one of them. nextId gives each test its own gameId, keeping records from other
 * tests in the same database apart.
 */
package cn.lanvitor.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.MessageListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The checks a download click passes before a record is stored (J1), and deleting a record (J3). */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private NineGameClientApplication app;
    /**
     * Listeners append from a worker thread while the test thread reads, hence a copy-on-write
     * list.
     */
    private final List<EventType> events = new CopyOnWriteArrayList<EventType>();
    /** The pump holds listeners weakly (and recycles messages): keep it, record the type. */
    private final MessageListener listener = m -> events.add(m.what);
    /**
     * Static and incremented by each test, so the first id used is 6101.
     */
    private static int nextId = 6100;

    @Before
    public void setUp() {
        app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks for the external storage
        // directory, so the free-space check sees 50000 available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        wifi(true);
        // One listener records both event types that the tests look for.
        app.getEventBus().register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, listener);
        app.getEventBus().register(EventType.SHOW_VERSION_INFO_MESSAGE_BOX, listener);
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which is what noNetworkStoresNothing relies on.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Builds gameInfo.base with the id and name, and gameInfo.pkg.apk with the package, versions,
     * URL, size and pkgId. lowVer is added only when it is not null.
     */
    private static JSONObject info(int gameId, String pkg, String lowVer) throws Exception {
        JSONObject apk = new JSONObject().put("pkgName", pkg).put("versionName", "1.0").put("versionCode", 3)
                .put("downloadUrl", "http://127.0.0.1:9/x.apk").put("fileSize", 4096).put("pkgId", 9);
        if (lowVer != null) apk.put("lowVer", lowVer);
        return new JSONObject().put("gameInfo", new JSONObject()
                .put("base", new JSONObject().put("gameId", gameId).put("gameName", "G").put("category", "rpg").put("gameIcon", ""))
                .put("pkg", new JSONObject().put("apk", apk)));
    }

    private static DownloadDao dao() {
        return DaoFactory.getDao(DownloadDao.class);
    }

    /** Listeners hear events on a worker thread: waits up to 2 s. */
    private boolean posted(EventType type) throws InterruptedException {
        // Polls for up to 2 s, idling the main looper each round. A negative check always takes
        // the full 2 s before it returns false.
        long end = System.currentTimeMillis() + 2000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.contains(type)) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Test
    public void checkedStartStoresRecordUnderApksDir() throws Exception {
        int id = ++nextId;
        DownloadHelper.startDownload(info(id, "com.example.ok", null), true);
        DownloadRecord r = dao().findRecord(id, "com.example.ok");
        assertNotNull(r);
        // The label holds the APK path, built as package + "." + versionCode + "_" + pkgId +
        // ".apk". With versionCode 3 and pkgId 9 from info(), that gives "com.example.ok.3_9.apk".
        assertEquals(new File(AppUtils.getApksDir(app), "com.example.ok.3_9.apk").getPath(), r.label);
        assertTrue(posted(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK));
    }

    @Test
    public void dataPacketUnderLegacySdcardPathIsStored() throws Exception {
        int id = ++nextId;
        JSONObject info = info(id, "com.example.obb", null);
        // Adds a data packet whose extractPath sits under the /mnt/sdcard path.
        info.getJSONObject("gameInfo").getJSONObject("pkg").put("data", new JSONArray().put(new JSONObject()
                .put("downloadUrl", "http://127.0.0.1:9/x.zip").put("fileSize", 2048).put("pkgId", 10)
                .put("extractPath", "/mnt/sdcard/Android/obb/com.example.obb")));
        DownloadHelper.startDownload(info, true);
        assertNotNull(dao().findRecord(id, "com.example.obb"));
        // The packet gets its own record next to the APK record.
        assertNotNull(dao().findPacketRecord(id, "com.example.obb"));
    }

    @Test
    public void noNetworkStoresNothing() throws Exception {
        wifi(false);
        int id = ++nextId;
        DownloadHelper.startDownload(info(id, "com.example.off", null), true);
        assertNull(dao().findRecord(id, "com.example.off"));
        // Besides storing nothing, no new-download event may be posted within the 2 s wait.
        assertFalse(posted(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK));
    }

    @Test
    public void tooNewSdkNeededAsksFirst() throws Exception {
        int id = ++nextId;
        // With this lowVer, nothing is stored; a version message box event is posted instead.
        DownloadHelper.startDownload(info(id, "com.example.future", "99|20.0"), true);
        assertNull(dao().findRecord(id, "com.example.future"));
        assertTrue(posted(EventType.SHOW_VERSION_INFO_MESSAGE_BOX));
    }

    @Test
    public void packageNameLeavingTheApksDirIsRefused() throws Exception {
        int id = ++nextId;
        // This package name would put the APK file two directories above the apks directory.
        DownloadHelper.startDownload(info(id, "../../evil", null), false);
        assertNull(dao().findRecord(id, "../../evil"));
    }

    @Test
    public void deleteRemovesRecordAndFiles() throws Exception {
        int id = ++nextId;
        DownloadHelper.startDownload(info(id, "com.example.del", null), false);
        DownloadRecord r = dao().findRecord(id, "com.example.del");
        // The .cfg file sits beside the APK at the label path plus ".cfg".
        File apk = new File(r.label), cfg = new File(r.label + ".cfg");
        // Both files must exist first, so that their removal can be observed.
        assertTrue(apk.createNewFile() && cfg.createNewFile());

        // For this already stored record, the test expects the call to remove the record and both
        // files on another thread.
        DownloadHelper.enqueueDownload(r, false);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until both the record and the APK are gone; the asserts below report
        // whichever remains.
        while ((dao().findRecord(id, "com.example.del") != null || apk.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(dao().findRecord(id, "com.example.del"));
        assertFalse(apk.exists());
        // The sibling .cfg file is removed too.
        assertFalse(cfg.exists());
    }
}
