package cn.lanvitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.activity.UserGuideActivity;
import cn.lanvitor.biz.main.MainHomePanel;
import cn.lanvitor.stubs.StubHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher (UserGuideActivity) under Robolectric with the stand-in servers, through
 * the splash to MainActivity and its home tab filled from the API stand-in. Writes a PNG of each
 * screen into target/ and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class }, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final UserGuideActivity splash = Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
		StartHost.shot(splash, "start-1-splash");
		boolean handedOver = StartHost.runUntil(60000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		System.out.println("[start] splash handed over: " + handedOver);
		if (!handedOver) {
			throw new AssertionError("the splash did not hand over to MainActivity");
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		boolean filled = StartHost.runUntil(60000, () -> MainHomePanel.getInstance() != null
				&& MainHomePanel.getInstance().getHomePageModel(0) != null);
		System.out.println("[start] home filled: " + filled);
		StartHost.runUntil(3000, () -> false);
		StartHost.shot(main, "start-2-home");
		for (StubHttp.Exchange e : StartHost.servers.api.getExchanges()) {
			System.out.println("[start] api " + e.method + " " + e.path + " -> " + e.status);
		}
		System.out.println("[start] files served: " + StartHost.servers.files.getExchanges().size()
				+ ", account calls: " + StartHost.servers.account.getExchanges().size()
				+ ", uncaught exceptions: " + StartHost.crashes.size());
	}
}
