/*
 * Runs the full app from the launcher with one installed game older than the server's copy and
 * checks that the upgrade button fetches the newer package and its data pack. The test waits for
 * MainActivity's upgrade count to turn positive, opens the download_upgrade page at tab 2 as the
 * menu does, and waits for btnUpgrade to be shown. It then clicks the button and scans the file
 * server's recorded exchanges. StartHost.stop runs after the test.
 */
package cn.lanvitor.biz.download2;

import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.StartHost;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.stubs.StubHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** From the launcher: 游戏更新 lists an installed game older than the server's, and 升级 downloads the newer version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class }, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGamesUpgradePageTest {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void upgradeDownloadsTheNewerVersion() throws Exception {
		StartHost.installGame("cn.example.starsea", 200, "2.0.0"); // the stand-in has 2.1.0 with a data pack
		final MainActivity main = StartHost.launch();
		// Waits up to 60 seconds for the launch to count at least one upgrade before the page is
		// opened.
		assertTrue(StartHost.runUntil(60000, () -> MainActivity.upgradeAppCount > 0));
		// as the menu's 游戏更新 item opens it
		JSONObject args = new JSONObject();
		JsonUtils.put(args, "tabIndex", Integer.valueOf(2));
		AppUtils.switchToPage("download_upgrade", args, (String) null);
		// The button is null until the page has been built, so it is checked for null before
		// isShown.
		assertTrue(StartHost.runUntil(20000, () -> main.findViewById(R.id.btnUpgrade) != null
				&& main.findViewById(R.id.btnUpgrade).isShown()));
		View upgrade = main.findViewById(R.id.btnUpgrade);
		upgrade.performClick();
		assertTrue("the newer apk and its data pack are fetched", StartHost.runUntil(20000, () -> {
			boolean apk = false;
			boolean pack = false;
			for (StubHttp.Exchange e : StartHost.servers.files.getExchanges()) {
				// Any 2xx answer counts: 200 / 100 == 2, and so does 206 / 100. Both paths must
				// show up in the same scan.
				apk |= e.path.equals("/files/apk/g1001.apk") && e.status / 100 == 2;
				pack |= e.path.equals("/files/zip/g1001_data.zip") && e.status / 100 == 2;
			}
			return apk && pack;
		}));
	}
}
