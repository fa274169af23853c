package cn.lanvitor.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.StartHost;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.message.EventType;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the launcher: a game tapped on the home tab opens its detail page with its tabs (or the error
 * view when the detail reply holds no game, and a download of another game deleted then changes nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class }, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailNativePageTest {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void homeGameTapOpensTheDetailPageWithItsTabs() throws Exception {
		final MainActivity main = StartHost.launch();
		// 每日精品's row, once it holds the stand-in's game
		final ListView daily = (ListView) main.findViewById(R.id.lvDownloadedForHomePage);
		assertTrue(StartHost.runUntil(60000, () -> daily.getChildCount() > 0 && ((GameItem) daily.getItemAtPosition(0)).record != null));
		String name = StartHost.servers.api.game(((GameItem) daily.getItemAtPosition(0)).record.gameId).getString("name");
		daily.performItemClick(daily.getChildAt(0), 0, 0);
		assertTrue(StartHost.runUntil(20000, () -> main.getCurrentPage() instanceof GameDetailNativePage
				&& name.equals(((TextView) main.findViewById(R.id.game_detail_text_game_name)).getText().toString())));
		StartHost.shot(main, "game-detail");
		ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.rbButton0).getParent();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			if (tabBar.getChildAt(i).getVisibility() == View.VISIBLE) {
				tabs.add(((TextView) tabBar.getChildAt(i)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("详情", "礼包", "数据库", "攻略", "论坛"), tabs);

		// back home, the game opened again while its detail reply succeeds without the game's data:
		// the loading ends in the error view
		main.getCurrentPage().findViewById2(R.id.btnHeaderBarBack).performClick();
		assertTrue(StartHost.runUntil(20000, () -> !(main.getCurrentPage() instanceof GameDetailNativePage)));
		String ok = "\"state\":{\"code\":2000000,\"msg\":\"ok\"}";
		String noGame = "{" + ok + ",\"data\":{\"BUNDLE_KEY_GAME_DETAIL\":{" + ok + ",\"data\":null}}}";
		HttpServer api = FeatureScreens.startApiServer("/combine", noGame, new ArrayList<String>());
		NineGameClientApplication.getInstance().getNetRequester().getCacheManager().clear();
		daily.performItemClick(daily.getChildAt(0), 0, 0);
		assertTrue(StartHost.runUntil(20000, () -> main.getCurrentPage() instanceof GameDetailNativePage
				&& main.getCurrentPage().findViewById2(R.id.game_detail_loading_fullscreen)
						.findViewById(R.id.llNetWorkUnavailableNotice).isShown()));
		assertEquals(View.GONE, main.getCurrentPage().findViewById2(R.id.game_detail_loading).getVisibility());
		// a download of another game deleted meanwhile leaves this page, which holds no record, as it is
		DownloadRecord other = new DownloadRecord();
		other.gameId = 999999;
		other.downloadUrl = "cn.example.other";
		NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, other, 3);
		StartHost.runUntil(1000, () -> false);
		api.stop(0);
		assertEquals("uncaught exceptions", 0, StartHost.crashes.size());
	}
}
