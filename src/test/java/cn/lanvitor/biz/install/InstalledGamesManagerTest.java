package cn.lanvitor.biz.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.alarm.AlarmScheduler;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The back process's installed-games registry learns game ids from the API server on its alarm
 * (J15). Own class: the alarm scheduler keeps the first registered manager for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.BackApp.class)
public class InstalledGamesManagerTest {
    @AfterClass
    public static void stopServers() {
        StartHost.stop();
    }

    @Test
    public void alarmLooksUpGameIdsOfInstalledPackages() throws Exception {
        NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        assertTrue(StartHost.runUntil(5000, () -> app.getConfigManager() != null));
        File apk = new File(app.getFilesDir(), "blocks.apk");
        apk.createNewFile();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "cn.example.blocks";
        pi.versionCode = 1;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(pi); // game 1002 on the API server
        app.getConfigManager().initInstalledGameList();
        assertNull(app.getRequestCenter().getInstalledGame("cn.example.blocks"));

        // the scheduler's alarm (1001: ids of installed packages, at most daily)
        app.sendBroadcast(new Intent(AlarmScheduler.ALARM_ACTION).setPackage(app.getPackageName()));
        assertTrue("id found and kept", StartHost.runUntil(10000, () -> app.getRequestCenter().getInstalledGame("cn.example.blocks") != null
                && app.getPrefs().getString("pref_game_id_info", "").contains("cn.example.blocks")));
        assertEquals(1002, app.getRequestCenter().getInstalledGame("cn.example.blocks").state);
    }
}
