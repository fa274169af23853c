/*
 * Exercises a BrowserTab's JS bridge without a page: each test hands JSON messages to the tab's
 * WebChromeClient.onJsPrompt, as the WebView would for a page's prompt() call, then reads either
 * the string answer put in the JsPromptResult or the javascript: URL the tab loads afterwards.
 * Calls that carry a callbackId are answered through JSBridge.onCallback, which lastCallback reads
 * after idling the main looper, while XMLHttpRequest calls are answered through
 * XMLHttpRequest.setProperties, which xhr polls for. The XHR tests serve their responses from an
 * HttpServer bound to a free local port.
 */
package cn.lanvitor.api.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import cn.lanvitor.biz.base.browser.BrowserTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's prompt(JSON {clz, method, args}) reaches the bridge method through the tab's WebChromeClient. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeRouterTest {

	/**
	 * Prefix of the URL the tab loads to answer a callback; lastCallback strips it, the id and
	 * comma, and the closing parenthesis to get the JSON argument.
	 */
	private static final String CALLBACK = "javascript:if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(";

	private BrowserTab tab;
	private WebChromeClient chrome;

	@Before
	public void setUp() {
		tab = new BrowserTab(RuntimeEnvironment.getApplication());
		chrome = shadowOf(tab).getWebChromeClient();
		assertNotNull(chrome);
	}

	/** What the WebView does for the page's prompt(message): the client's answer is prompt's return value. */
	private String prompt(String message) {
		JsPromptResult result = new JsPromptResult(r -> { });
		// Returning true means the client handled the prompt itself, which every bridge call is
		// expected to do.
		assertTrue(chrome.onJsPrompt(tab, "file:///android_asset/index.html", message, "", result));
		return result.getStringResult();
	}

	private JSONObject lastCallback(String callbackId) throws Exception {
		// Idling the main looper runs any queued work so the callback URL has been loaded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(tab).getLastLoadedUrl();
		assertNotNull(url);
		assertTrue(url, url.startsWith(CALLBACK + callbackId + ","));
		// With id 12 the URL is the prefix, 12, a comma, the JSON object and a closing
		// parenthesis; the substring keeps only the object.
		return new JSONObject(url.substring(CALLBACK.length() + callbackId.length() + 1, url.length() - 1));
	}

	/** The page's XHR open and send for url; returns the properties the finished request hands the page. */
	private JSONObject xhr(int id, String url) throws Exception {
		// The same id ties the open and send calls to one request.
		prompt("{\"clz\":\"XMLHttpRequest\",\"method\":\"open\",\"args\":{\"id\":" + id + ",\"method\":\"GET\",\"url\":\"" + url + "\"}}");
		prompt("{\"clz\":\"XMLHttpRequest\",\"method\":\"send\",\"args\":{\"id\":" + id + "}}");
		String prefix = "javascript:XMLHttpRequest.setProperties(";
		// The answer arrives asynchronously, so the loop idles the looper and checks every 20 ms,
		// for up to 10 seconds, until a loaded URL reports readyState 4.
		long end = System.currentTimeMillis() + 10000;
		String last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			last = shadowOf(tab).getLastLoadedUrl();
			if (last != null && last.contains("\"readyState\":4")) break;
			Thread.sleep(20);
		}
		assertNotNull(last);
		// If the deadline passes, last holds whatever URL was loaded and this assertion prints it.
		assertTrue(last, last.startsWith(prefix));
		return new JSONObject(last.substring(prefix.length(), last.length() - 1));
	}

	@Test
	public void promptCallsRunTheBridgeMethodAndAnswerOrCallBack() throws Exception {
		assertEquals("", prompt("{\"clz\":\"NineGameClient\",\"method\":\"setSession\",\"args\":{\"key\":\"k1\",\"value\":\"v1\"}}"));
		// Without a callbackId the value is prompt's answer.
		assertEquals("v1", prompt("{\"clz\":\"NineGameClient\",\"method\":\"getSession\",\"args\":{\"key\":\"k1\"}}"));
		// A batch answers with one result per call.
		JSONArray batch = new JSONArray(prompt("[{\"clz\":\"NineGameClient\",\"method\":\"setSession\",\"args\":{\"key\":\"k2\",\"value\":\"v2\"}},"
				+ "{\"clz\":\"NineGameClient\",\"method\":\"getSession\",\"args\":{\"key\":\"k2\"}}]"));
		// Index 1 is the getSession result, which sees k2 only because the setSession before it in
		// the same batch has already run.
		assertEquals("v2", batch.getString(1));
		// With a callbackId the answer goes to JSBridge.onCallback in the page.
		assertEquals("", prompt("{\"clz\":\"NineGameClient\",\"method\":\"getSession\",\"args\":{\"key\":\"k1\",\"callbackId\":\"12\"}}"));
		JSONObject cb = lastCallback("12");
		// result true with the value in data is the success shape of a callback.
		assertTrue(cb.getBoolean("result"));
		assertEquals("v1", cb.getString("data"));
	}

	@Test
	public void xhrCallSendsTheRequestAndAnswersThePage() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress when the URL is
		// built.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] out = "{\"games\":[3]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			JSONObject props = xhr(4, "http://127.0.0.1:" + server.getAddress().getPort() + "/data.json");
			assertEquals(4, props.getInt("id"));
			assertEquals(200, props.getInt("status"));
			// responseText carries the raw body, parsed again here to find the 3 the server sent.
			assertEquals(3, new JSONObject(props.getString("responseText")).getJSONArray("games").getInt(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void xhrCallIsRetriedOnceAfterAServerError() throws Exception {
		final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] out = "{\"games\":[5]}".getBytes("UTF-8");
			// The first request gets a 500 with no body, length -1; every later one gets 200 with
			// the JSON.
			if (calls.incrementAndGet() == 1) {
				exchange.sendResponseHeaders(500, -1);
			} else {
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
			}
			exchange.close();
		});
		server.start();
		try {
			JSONObject props = xhr(6, "http://127.0.0.1:" + server.getAddress().getPort() + "/data.json");
			assertEquals(200, props.getInt("status"));
			assertEquals(5, new JSONObject(props.getString("responseText")).getJSONArray("games").getInt(0));
			// Two calls means exactly one retry: the failed attempt and the successful one.
			assertEquals(2, calls.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void dataApiCallWithANonNumberCacheGetsAnErrorCallback() throws Exception {
		// cache is the string yes where a number is expected, and the callback reports this with
		// state code 400.
		prompt("{\"clz\":\"NineGameClient\",\"method\":\"DataApi\",\"args\":{\"service\":\"game.search.listByKeyword\","
				+ "\"data\":\"{}\",\"cache\":\"yes\",\"callbackId\":\"8\"}}");
		assertEquals(400, lastCallback("8").getJSONObject("state").getInt("code"));
	}

	@Test
	public void unknownMethodFailsTheCallback() throws Exception {
		// An unknown method's prompt answer is the callbackId itself, while the callback carries
		// result false and the message NotFoundException.
		assertEquals("5", prompt("{\"clz\":\"NineGameClient\",\"method\":\"noSuchMethod\",\"args\":{\"callbackId\":\"5\"}}"));
		JSONObject cb = lastCallback("5");
		assertFalse(cb.getBoolean("result"));
		assertEquals("NotFoundException", cb.getString("msg"));
	}

	@Test
	public void getSessionWithoutKeyStillAnswersTheCallback() throws Exception {
		// Without a key the prompt answer is empty, yet the callback still arrives, with result
		// false.
		assertEquals("", prompt("{\"clz\":\"NineGameClient\",\"method\":\"getSession\",\"args\":{\"callbackId\":\"9\"}}"));
		JSONObject cb = lastCallback("9");
		assertFalse(cb.getBoolean("result"));
	}
}
