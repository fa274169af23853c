/*
 * Passes finished downloads to the application's upgrade checker under a faked network and reads
 * the activity starts it triggers from the shadow application. On a mobile network the first
 * install opens MainActivity with a prompt dialog carrying the record, and a second install of the
 * same record goes straight to the system installer. On Wi-Fi, with a finished data-packet zip
 * stored for the same package, installing the apk first extracts the zip under Android/obb in
 * external storage and sets a preference flag, then starts the installer.
 */
package cn.lanvitor.biz.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What happens to a finished download: prompt, data-packet extraction, system installer (J12). */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallerTest {
    private NineGameClientApplication app;

    @Before
    public void setUp() {
        app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given connection type the active, connected network, with an LTE subtype and
        // available set to true for either type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private static DownloadRecord apkRecord(int gameId, String pkg, File apk) {
        // Both length arguments are the file's current length, so the written and total sizes
        // agree; the game id is also passed as the last argument, as in the packet record.
        return new DownloadRecord(gameId, pkg, "Game", "1.0", 3, "http://127.0.0.1:9/g.apk", apk.getAbsolutePath(),
                "", "", "", apk.length(), apk.length(), 3, 100, -1, "rpg", 0, "", 9, null, 0, gameId);
    }

    /** Waits up to 5 s for an activity start the test asks for. */
    private Intent started(String what, java.util.function.Predicate<Intent> p) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(app).getNextStartedActivity();
            // An intent that fails the predicate is dropped and the next one is read at once; the
            // 20 ms sleep happens only when no start is queued.
            if (i != null && p.test(i)) return i;
            if (i == null) Thread.sleep(20);
        }
        // The message names which start never came.
        throw new AssertionError("not started: " + what);
    }

    private static boolean isInstaller(Intent i) {
        // Matches an ACTION_VIEW with the apk package-archive MIME type; the callers check the
        // path separately.
        return Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
    }

    @Test
    public void firstInstallOnMobileNetworkAsksThenInstallsDirectly() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        File apk = new File(app.getFilesDir(), "m.apk");
        // An empty file is enough here, since only the installer intent's path is checked.
        apk.createNewFile();
        DownloadRecord record = apkRecord(501, "com.example.mobile", apk);

        app.getUpgradeChecker().install(record);
        Intent dialog = started("prompt dialog", i -> i.getComponent() != null
                && MainActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(2, dialog.getIntExtra("dialog_id", 0));
        Bundle extra = dialog.getBundleExtra("extra_bundle");
        // The bundle's class loader has to be set before getParcelable can rebuild a
        // DownloadRecord; dialog_id 2 and the record's game id are the checks.
        extra.setClassLoader(DownloadRecord.class.getClassLoader());
        assertEquals(501, ((DownloadRecord) extra.getParcelable("download_record")).gameId);

        // asked once: the next finished download goes to the system installer
        app.getUpgradeChecker().install(record);
        Intent install = started("installer", PackageInstallerTest::isInstaller);
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void dataPacketIsExtractedBeforeTheApkIsInstalled() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Marks external storage as mounted, because the extraction target lies under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = "com.example.packet";
        File apk = new File(app.getFilesDir(), "p.apk");
        apk.createNewFile();
        File zip = new File(app.getFilesDir(), "p.zip");
        byte[] obb = "obb-content".getBytes();
        // A zip with a single entry, pdata/main.obb, whose bytes are expected at the same relative
        // path under extractTo afterwards.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pdata/main.obb"));
            out.write(obb);
            out.closeEntry();
        }
        File extractTo = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        DownloadRecord packet = new DownloadRecord(502, pkg, "Game", "1.0", 3, "http://127.0.0.1:9/p.zip",
                zip.getAbsolutePath(), "", "", "", zip.length(), zip.length(), 3, 100, -1, "rpg", 1,
                extractTo.getAbsolutePath(), 77, null, 0, 502);
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        // Saves the packet record, updates entry 77 (the value given in the packet record) to
        // equal sizes with status 3, and inserts the apk record for the same package.
        dao.savePacketRecord(packet);
        dao.updatePacketRecord(77, zip.length(), zip.length(), 3);
        dao.insertRecord(apkRecord(502, pkg, apk));

        // Only the apk record is installed; the extracted bytes and the
        // pref_extracted_data_package_ flag for the package are checked after the installer intent
        // arrives.
        app.getUpgradeChecker().install(apkRecord(502, pkg, apk));
        Intent install = started("installer after extraction", PackageInstallerTest::isInstaller);
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(obb, Files.readAllBytes(new File(extractTo, "pdata/main.obb").toPath()));
        assertTrue(app.getPrefs().getBoolean("pref_extracted_data_package_" + pkg, false));
    }
}
