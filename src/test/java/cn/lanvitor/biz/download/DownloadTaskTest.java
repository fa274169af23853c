package cn.lanvitor.biz.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.lanvitor.StartHost;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.system.service.DownloadService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        DownloadTask.start(activity, "1002", false);

        assertTrue("record stored", StartHost.runUntil(10000, () -> dao.findRecordByGameId(1002) != null));
        DownloadRecord apk = dao.findRecordByGameId(1002);
        assertEquals("cn.example.blocks", apk.downloadUrl);
        assertTrue("IPC 20001 started the download service", StartHost.runUntil(10000, () -> {
            for (Intent i : StartHost.started) {
                if (i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())
                        && i.hasExtra("downloadRecord")) return true;
            }
            return false;
        }));
    }
}
