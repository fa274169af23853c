/*
 * Checks per-game traffic tracking. LaunchWatcher reports each foreground switch to a
 * NetworkMonitor, which reads the game's uid counters from TrafficStats. The monitor splits the
 * growth by the network in use and stores one row per game. UidTraffic replaces TrafficStats, with
 * readings each test sets in kilobytes, and the active network is set through the
 * ConnectivityManager shadow. One test checks the Wi-Fi/mobile split, one that packages
 * hasInstalledPkg does not know get no row, and one that leaving a game on mobile after starting
 * on Wi-Fi adds a traffic toast window.
 */
package cn.lanvitor.biz.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.BackProcessApp;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetworkMonitorDao;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J26/J28: per-game traffic between app switches, split by network type, saved in the traffic table; the Wi-Fi-to-mobile toast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackProcessApp.class, shadows = NetworkMonitorTest.UidTraffic.class)
public class NetworkMonitorTest {

    static final String GAME = BackProcessApp.GAME;

    /** TrafficStats readings per uid, in bytes. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * Received bytes per uid. setUp clears it, so no reading leaks between tests.
         */
        static final Map<Integer, Long> RX = new HashMap<Integer, Long>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long v = RX.get(uid);
            // -1 for a uid with no reading, the value TrafficStats returns when a count is
            // unsupported.
            return v == null ? -1 : v;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Sent bytes are 0 for a known uid, so all measured traffic comes from received bytes.
            return RX.containsKey(uid) ? 0 : -1;
        }
    }

    /**
     * Makes a connected network of the given type the active one, with subtype UMTS.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
    }

    private NetworkMonitor monitor;
    private LaunchWatcher watcher;

    @Before
    public void setUp() {
        UidTraffic.RX.clear();
        network(ConnectivityManager.TYPE_MOBILE);
        monitor = new NetworkMonitor();
        // The watcher feeds a fresh monitor, so each test starts with no session open.
        watcher = new LaunchWatcher(monitor);
    }

    private static void readingKb(long kb) {
        // Readings are given in KB and stored in bytes, so differences come out in KB: 1300 - 1000
        // = 300.
        UidTraffic.RX.put(BackProcessApp.GAME_UID, kb * 1024);
    }

    private static List<NetUsageInfo> stored() {
        return DaoFactory.getDao(NetworkMonitorDao.class).queryAll();
    }

    @Test
    public void gameSessionIsStoredWithTrafficSplitByNetwork() {
        // The game must count as installed for the monitor to track it.
        assertTrue(NineGameClientApplication.getInstance().getRequestCenter().hasInstalledPkg(GAME));
        readingKb(1000);
        // the poller reports (new foreground, previous foreground, top activity)
        watcher.reportEvent(GAME, "com.android.launcher", "GameActivity");
        readingKb(1300);
        // At the Wi-Fi switch, the 300 KB since the start (1300 - 1000) are booked as mobile. What
        // follows counts as Wi-Fi.
        monitor.handleMessage(new Message2(EventType.NETWORK_STATE_CHANGED, NetworkState.WIFI.ordinal(), 2, null));
        readingKb(1500);
        // Leaving the game ends the session, with 1500 - 1300 = 200 KB on Wi-Fi.
        watcher.reportEvent("com.android.launcher", GAME, "Launcher");

        // one row per game (the table keeps the latest session of each)
        List<NetUsageInfo> rows = stored();
        assertEquals(1, rows.size());
        NetUsageInfo row = rows.get(0);
        assertEquals(GAME, row.pkgName);
        assertEquals(300, row.gprs);
        assertEquals(200, row.wifi);
        // startTime must be set and must not be later than endTime.
        assertTrue(row.endTime >= row.startTime && row.startTime > 0);
    }

    @Test
    public void installedAppsThatAreNoKnownGameAreNotTracked() {
        watcher.reportEvent("com.example.notes", "com.android.launcher", "Notes");
        watcher.reportEvent("com.android.launcher", "com.example.notes", "Launcher");
        // hasInstalledPkg reports false for this package, so no stored row may name it.
        assertFalse(NineGameClientApplication.getInstance().getRequestCenter().hasInstalledPkg("com.example.notes"));
        for (NetUsageInfo row : stored()) {
            assertFalse(row.pkgName.equals("com.example.notes"));
        }
    }

    @Test
    public void sessionStartedOnWifiAndLeftOffItShowsTrafficToast() {
        network(ConnectivityManager.TYPE_WIFI);
        // The monitor learns of Wi-Fi before the session starts, so the session begins on Wi-Fi.
        monitor.handleMessage(new Message2(EventType.NETWORK_STATE_CHANGED, NetworkState.WIFI.ordinal(), 2, null));
        readingKb(1000);
        watcher.reportEvent(GAME, "com.android.launcher", "GameActivity");
        // 3048 - 1000 = 2048 KB, which the toast shows as 2.0 M.
        readingKb(3048);
        // The change to mobile sends no NETWORK_STATE_CHANGED message. The whole 2048 KB stays
        // booked as Wi-Fi, and mobile shows 0 K.
        network(ConnectivityManager.TYPE_MOBILE);
        watcher.reportEvent("com.android.launcher", GAME, "Launcher");

        // the toast window queues the toast and adds it on the main thread
        final View[] toastView = new View[1];
        // Each poll scans every view the window manager shadow holds and keeps the one that
        // contains tvAppName.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
                for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                    if (v.findViewById(R.id.tvAppName) != null) {
                        toastView[0] = v;
                    }
                }
                return toastView[0] != null;
            }
        });
        View toast = toastView[0];
        assertNotNull(toast);
        assertEquals("Game", ((TextView) toast.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("2.0 M", ((TextView) toast.findViewById(R.id.tvWifiSize)).getText().toString());
        assertEquals("0 K", ((TextView) toast.findViewById(R.id.tvGprsSize)).getText().toString());
    }
}
