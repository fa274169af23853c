package cn.lanvitor.biz.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.alarm.AlarmScheduler;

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
        StartHost.installGame("cn.example.blocks", 1, "1.0"); // game 1002 on the API server
        app.getConfigManager().initInstalledGameList();
        assertNull(app.getRequestCenter().getInstalledGame("cn.example.blocks"));

        // the scheduler's alarm (1001: ids of installed packages, at most daily)
        app.sendBroadcast(new Intent(AlarmScheduler.ALARM_ACTION).setPackage(app.getPackageName()));
        assertTrue("id found and kept", StartHost.runUntil(10000, () -> app.getRequestCenter().getInstalledGame("cn.example.blocks") != null
                && app.getPrefs().getString("pref_game_id_info", "").contains("cn.example.blocks")));
        assertEquals(1002, app.getRequestCenter().getInstalledGame("cn.example.blocks").gameId);
    }
}
