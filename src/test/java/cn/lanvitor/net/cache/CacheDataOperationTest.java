/*
 * Checks the request cache against a local HTTP server that counts its hits and replies with
 * whatever `answer` holds. The first test seeds body and header entries that are already out of
 * date. It expects the stale body at once, then a background refresh that stores the server's
 * reply under the same key. The second test checks that a reply with a non-success state code is
 * returned but never stored.
 */
package cn.lanvitor.net.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.net.request.ApiRequests;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request cache: a stale entry is served at once and refreshed in the background; only good answers are kept. */
@RunWith(RobolectricTestRunner.class)
public class CacheDataOperationTest {

	private HttpServer server;
	/**
	 * Hit counter that the tests compare to tell whether a fetch reached the network.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile String answer = "";
	private NineGameClientApplication app;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which the URL below reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			byte[] out = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upgrade.html";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String fetch(Request request) throws Exception {
		// The URL is fixed, so only the request object tells entries apart; its hash code is part
		// of both cache keys.
		return new CacheDataOperation(app, url, request).execute().body;
	}

	@Test
	public void staleEntryIsServedAndRefreshedInTheBackground() throws Exception {
		Request request = ApiRequests.upgradeCheck("1", "c1");
		CacheManager cache = app.getNetRequester().getCacheManager();
		String bodyKey = cache.buildKey("body_" + request.hashCode());
		String stale = "{\"state\":{\"code\":2000000},\"data\":{\"v\":\"stale\"}}";
		String fresh = "{\"state\":{\"code\":2000000},\"data\":{\"v\":\"fresh\"}}";
		// The -60 argument stores the entry already out of date, which the stale assertion below
		// depends on.
		cache.put(bodyKey, stale, -60, false);
		cache.put(cache.buildKey("header_" + request.hashCode()), "{\"status\":[\"HTTP/1.1 200 OK\"]}", -60, false);
		answer = fresh;

		assertEquals(stale, fetch(request));
		// The refresh happens off the test thread, so poll for up to five seconds until the new
		// body is stored.
		long end = System.currentTimeMillis() + 5000;
		while (!fresh.equals(cache.getValue(bodyKey)) && System.currentTimeMillis() < end) Thread.sleep(20);
		assertEquals(fresh, cache.getValue(bodyKey));
		// One hit only: the stale answer came from the cache, and just the refresh reached the
		// server.
		assertEquals(1, hits.get());

		// Now fresh: served from the cache without the network.
		assertEquals(fresh, fetch(request));
		assertEquals(1, hits.get());
	}

	@Test
	public void onlySuccessfulAnswersAreCached() throws Exception {
		Request failed = ApiRequests.upgradeCheck("1", "c2");
		answer = "{\"id\":\"7\",\"state\":{\"code\":5000000,\"msg\":\"bad\"}}";
		assertEquals(answer, fetch(failed));
		CacheManager cache = app.getNetRequester().getCacheManager();
		assertNull(cache.getValue(cache.buildKey("body_" + failed.hashCode())));
		assertEquals(answer, fetch(failed));
		// Two hits for two fetches, because nothing of the failed answer was kept.
		assertEquals(2, hits.get());

		Request good = ApiRequests.upgradeCheck("1", "c3");
		answer = "{\"id\":\"8\",\"state\":{\"code\":2000000},\"data\":{}}";
		assertEquals(answer, fetch(good));
		assertEquals(answer, fetch(good));
		// Three hits in all: the second fetch of the good request was served from the cache.
		assertEquals(3, hits.get());
	}
}
