/*
 * Drives the back-process application under Robolectric with package-added and package-removed
 * broadcasts. It checks that the installed-games manager, the request center's game lookup, the
 * stored game-id preference and the download table follow those broadcasts. Each test first waits
 * until the configuration manager exists and some receiver matches ACTION_PACKAGE_ADDED, because a
 * broadcast sent before registration reaches no one. The shadow package manager is changed before
 * each broadcast, so the receiver sees the same install state the intent reports.
 */
package cn.lanvitor.biz.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The back process's package receiver (registered by AppInitTask) keeping the installed-games
 * registry and the download records in step with installs and removals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.BackApp.class)
public class PackageReceiverTest {
    /**
     * Package used by the one-argument broadcast overload; the second test installs it, records a
     * download for it and removes it.
     */
    private static final String PKG = "com.example.added";

    @AfterClass
    public static void stopServers() {
        // Runs once after every test here has finished, so whatever StartHost started stays up
        // between tests.
        StartHost.stop();
    }

    private NineGameClientApplication app() {
        return (NineGameClientApplication) RuntimeEnvironment.getApplication();
    }

    private void broadcast(String action) throws Exception {
        broadcast(action, PKG);
    }

    private void broadcast(String action, String pkg) throws Exception {
        // The package travels as a package: URI, as the platform's package broadcasts do; idling
        // the main looper then runs the queued receivers before the caller continues.
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForReceivers(NineGameClientApplication app) throws Exception {
        // Any package name works for the probe, since matching depends on the action and the URI
        // scheme; an empty receiver list means registration has not happened yet.
        assertTrue("receivers registered", StartHost.runUntil(5000, () -> app.getConfigManager() != null
                && !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).isEmpty()));
    }

    @Test
    public void knownGameIsServedByInstalledPkgManagerUntilRemoved() throws Exception {
        NineGameClientApplication app = app();
        waitForReceivers(app);
        String pkg = "com.example.known";
        // Installed with version code 12 and name 1.2 before the list is rebuilt, so the rebuild
        // sees the package together with its game-id entry in the prefs.
        StartHost.installGame(pkg, 12, "1.2");
        // The preference maps a package name to game_id and game_name; game_id is stored as the
        // string "88" but is read back as the int 88.
        app.getPrefs().edit().putString("pref_game_id_info", "{\"" + pkg + "\":{\"game_id\":\"88\",\"game_name\":\"Known\"}}").commit();
        app.getConfigManager().initInstalledGameList();
        assertEquals(88, app.getRequestCenter().getInstalledGame(pkg).gameId);
        assertEquals("Known", app.getRequestCenter().getInstalledGame(pkg).appName);
        assertTrue(app.getRequestCenter().hasGameId(88));

        // The package is removed from the shadow manager first, so the receiver's view of
        // installed packages matches the removal it is told about.
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        // Both the in-memory lookup and the stored preference entry must lose the package; the
        // result is polled because handling may finish after the broadcast call returns.
        assertTrue("gone from the registry", StartHost.runUntil(5000, () -> app.getRequestCenter().getInstalledGame(pkg) == null
                && !app.getPrefs().getString("pref_game_id_info", "").contains(pkg)));
        assertFalse(app.getConfigManager().packageInfoMap.containsKey(pkg));
    }

    @Test
    public void packageAddedAndRemovedUpdateRegistryAndDownloadRecord() throws Exception {
        NineGameClientApplication app = app();
        waitForReceivers(app);
        InstalledGamesManager games = app.getConfigManager();
        // Precondition: the package is not yet known, so a later containsKey proves that the
        // broadcast added it.
        assertFalse(games.packageInfoMap.containsKey(PKG));

        // installed from the apk this client downloaded for the package
        File apk = StartHost.installGame(PKG, 12, "1.2");
        // Writes 2048 bytes so the apk is a real file with a non-zero length, and its deletion can
        // be observed.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        // The record is keyed by game id 77 and the package and points at the apk; the registry
        // entry is expected to take its game id 77 from it.
        DownloadRecord record = new DownloadRecord(77, PKG, "Added", "1.2", 12, "http://127.0.0.1/added.apk",
                apk.getAbsolutePath(), "", "", "", 0L, apk.length(), 3, 100, -1, "rpg", 0, "", 5, null, 0, 77);
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        dao.insertRecord(record);

        // Sent only after the record is stored, so the record exists when the receiver handles the
        // install.
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertTrue("added to registry", StartHost.runUntil(5000, () -> games.packageInfoMap.containsKey(PKG)));
        assertEquals(77, ((cn.lanvitor.model.pojo.InstalledGameInfo) games.packageInfoMap.get(PKG)).gameId);
        // auto_delete_pkg defaults on: the record and the installed apk file go
        assertTrue("record deleted", StartHost.runUntil(5000, () -> dao.findRecord(77, PKG) == null && !apk.exists()));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertTrue("removed from registry", StartHost.runUntil(5000, () -> !games.packageInfoMap.containsKey(PKG)));
    }
}
