/*
 * Launches the main app through StartHost, switches to the search page, submits a keyword and
 * checks that the browser tab loads search.html with that keyword. It then plays the web page's
 * side of the bridge: it sends a DataApi call as a JavaScript prompt to the tab's chrome client.
 * It waits for the app to answer by loading a JSBridge.onCallback script with the same callback
 * id. The JSON in that script must report a state code starting with 200 and exactly one matching
 * game.
 */
package cn.lanvitor.biz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import cn.lanvitor.R;
import cn.lanvitor.StartHost;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.net.dns.ApiHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** From the launcher: a typed keyword's result page (search.html) asks for its games through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class }, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchResultPageTest {

	@After
	public void down() {
		// Runs after each test, including failed ones, so what StartHost.launch started does not
		// outlive the test.
		StartHost.stop();
	}

	@Test
	public void keywordResultPageListsTheMatchingGames() throws Exception {
		final MainActivity main = StartHost.launch();
		AppUtils.switchToPage("search", null, (String) null);
		// The page switch is polled for instead of checked at once, because it completes after the
		// call returns.
		assertTrue(StartHost.runUntil(20000, () -> main.getCurrentPage() instanceof SearchViewPage));
		SearchViewPage page = (SearchViewPage) main.getCurrentPage();
		page.searchInput.setText("xhyz"); // 星海远征's pinyin initials
		page.findViewById2(R.id.btnSearch).performClick();
		final BrowserTab tab = page.browserTab;
		// The submitted keyword must reach the tab as the search.html query.
		assertTrue(shadowOf(tab).getLastLoadedUrl().endsWith("/search.html?keyword=xhyz"));

		// what search.html's NG.list sends (js/app.js NG.api)
		JSONObject args = new JSONObject().put("url", ApiHost.getInstance().getHostUrl() + "/api/game.search.listByKeyword")
				.put("service", "game.search.listByKeyword").put("data", new JSONObject().put("keyword", "xhyz").toString())
				.put("page", new JSONObject().put("page", 1).put("size", 20).put("order", "").toString())
				.put("cache", 0).put("callbackId", 7);
		// The bridge message names the class, the method and its args; data and page are nested
		// JSON encoded as strings, and the reply must echo callbackId 7.
		String call = new JSONObject().put("clz", "NineGameClient").put("method", "DataApi").put("args", args).toString();
		// The prompt result's listener does nothing, because the answer comes back as a loaded
		// script and not through the prompt result.
		shadowOf(tab).getWebChromeClient().onJsPrompt(tab, null, call, "", new JsPromptResult(r -> { }));
		String head = "JSBridge.onCallback(7,";
		assertTrue(StartHost.runUntil(20000, () -> String.valueOf(shadowOf(tab).getLastLoadedUrl()).contains(head)));
		String js = shadowOf(tab).getLastLoadedUrl();
		// Takes the JSON between the callback prefix and the last character, which closes the
		// call; for example, JSBridge.onCallback(7,{...}) yields {...}.
		JSONObject answer = new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
		// The code is compared as text with a 200 prefix, so a longer code such as 2000000 also
		// passes.
		assertTrue(answer.toString(), String.valueOf(answer.getJSONObject("state").getInt("code")).startsWith("200"));
		JSONArray games = answer.getJSONObject("data").getJSONArray("list");
		assertEquals(1, games.length());
		assertEquals("星海远征", games.getJSONObject(0).getJSONObject("game").getString("name"));
	}
}
