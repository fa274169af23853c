/*
 * Runs the app's start under Robolectric with StartHost's application class and shadows: the
 * launcher intent builds UserGuideActivity, which must start MainActivity and finish, and the
 * MainActivity built from that intent must then show a game name from the API data of
 * StartHost.servers. StartHost.runUntil polls for up to 60 seconds because the start involves
 * background work, and the test also requires a /combine exchange answered with 200 and no crashes
 * recorded by StartHost. The second test creates MainActivity without the start having run and
 * checks that it hands the request back to the splash.
 */
package cn.lanvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lanvitor.StartHost;
import cn.lanvitor.biz.main.MainHomePanel;
import cn.lanvitor.stubs.StubHttp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher, through the splash and the IPC handshake, to a home screen filled from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class })
public class UserGuideActivityTest {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void launcherLeadsToFilledHomeScreen() throws Exception {
		final UserGuideActivity splash = Robolectric
				.buildActivity(UserGuideActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup().get();
		// Peeking leaves the intent queued, so the following getNextStartedActivity can still take
		// it.
		assertTrue("the splash hands over", StartHost.runUntil(60000, () -> shadowOf(splash).peekNextStartedActivity() != null));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building from the splash's intent carries its extras into MainActivity.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertSame(main, MainActivity.getInstance());
		final List<String> names = new ArrayList<String>();
		// Names are read from the servers' own data set, so the check follows whatever games the
		// API answers with.
		JSONArray games = StartHost.servers.api.getDataSet().getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			names.add(games.getJSONObject(i).getString("name"));
		}
		// Any text on the screen containing any of the game names counts as shown.
		boolean shown = StartHost.runUntil(60000, () -> {
			for (String t : StartHost.texts(main)) {
				for (String n : names) {
					if (t.contains(n)) {
						return true;
					}
				}
			}
			return false;
		});
		assertTrue("a game of the API stand-in on the home screen: " + StartHost.texts(main), shown);
		assertNotNull(MainHomePanel.getInstance().getHomePageModel(0));
		boolean combined = false;
		for (StubHttp.Exchange e : StartHost.servers.api.getExchanges()) {
			// OR-ing over all exchanges means one successful /combine call is enough.
			combined |= e.path.equals("/combine") && e.status == 200;
		}
		assertTrue(combined);
		assertEquals("uncaught exceptions", 0, StartHost.crashes.size());
	}

	@Test
	public void mainActivityBeforeTheAppIsReadyGoesBackToTheSplash() {
		// Only create() runs; the test expects onCreate to finish the activity at once and start
		// the splash instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("request", "jump_to_page")).create().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		// The splash gets a flag marking it as reopened from MainActivity, and the original
		// request extra is passed on unchanged.
		assertTrue(next.getBooleanExtra("bundle_key_from_main_activity", false));
		assertEquals("jump_to_page", next.getStringExtra("request"));
	}
}
