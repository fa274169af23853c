/*
 * Sends requests through the app's request manager and request service to a local HTTP server. The
 * server records each call as method, path and body, and answers with the status and body the test
 * sets. setUp clears the manager's singleton by reflection and points the API host preference at
 * the server. send registers a listener, runs every started request service under Robolectric,
 * then idles the main looper until a callback arrives. The tests cover a successful call, two
 * equal requests sharing one call, and errors by HTTP status and by state code.
 */
package cn.lanvitor.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestManager;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.net.service.NineGameRequestService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request goes app.getNetRequester() -> NineGameRequestService -> its operation -> a local server
 * (set as the API host through pref_setting_client_api_host) and back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NineGameRequestManagerTest {

	private HttpServer server;
	/**
	 * Filled on server threads; add throws IllegalStateException once all 8 slots are taken
	 * instead of blocking.
	 */
	private final BlockingQueue<String> received = new ArrayBlockingQueue<>(8);
	/**
	 * Volatile: set by the test, read on the server thread.
	 */
	private volatile int httpStatus = 200;
	private volatile String answer = "";
	private NineGameClientApplication app;

	@Before
	public void setUp() throws Exception {
		// The singleton keeps the Application of an earlier test in this JVM; a process has only one.
		java.lang.reflect.Field f = NineGameRequestManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
			byte[] out = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(httpStatus, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the host is stored before the first request is built.
		app.getPrefs().edit().putString("pref_setting_client_api_host",
				"http://127.0.0.1:" + server.getAddress().getPort()).commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * One listener callback; ok tells which callback fired, and status and errorType stay 0 on
	 * success.
	 */
	static final class Result {
		final Request request;
		final Bundle data;
		final int status;
		final int errorType;
		final boolean ok;

		Result(Request request, Bundle data, int status, int errorType, boolean ok) {
			this.request = request;
			this.data = data;
			this.status = status;
			this.errorType = errorType;
			this.ok = ok;
		}
	}

	/** Sends the request the app's way and runs the service the manager started. */
	private Result send(Request request) throws Exception {
		// Fed by the listener's callbacks; send returns only the first one to arrive.
		final BlockingQueue<Result> results = new ArrayBlockingQueue<>(2);
		app.getNetRequester().execute(request, new RequestListener() {
			public void onRequestFinished(Request r, Bundle data) {
				results.add(new Result(r, data, 0, 0, true));
			}

			public void onRequestError(Request r, Bundle data, int status, int errorType) {
				results.add(new Result(r, data, status, errorType, false));
			}
		});
		// Runs the service for each start the manager made so far.
		int runs = 0;
		// getNextStartedService hands out each recorded start once, so a start from an earlier
		// execute in the same test that has not run yet is run here too.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (NineGameRequestService.class.getName().equals(i.getComponent().getClassName())) {
				// Each start runs on a freshly created service with start id 1; that service's
				// work is what reaches the server.
				Robolectric.buildService(NineGameRequestService.class, i).create().startCommand(0, 1);
				runs++;
			}
		}
		// Without a started service no callback could come, so fail at once instead of waiting ten
		// seconds.
		assertTrue(runs > 0);
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			// Idling runs whatever is posted to the main looper; the loop gives up after ten
			// seconds, and assertNotNull then reports it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Result r = results.poll();
		assertNotNull("no callback", r);
		return r;
	}

	@Test
	public void requestReachesServerAndListener() throws Exception {
		answer = "{\"id\":\"1\",\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{\"list\":[{\"gameId\":9}]}}";
		Result r = send(ApiRequests.getUpdatableApps("[{\"pkgName\":\"com.example.game\"}]"));
		String seen = received.poll();
		assertNotNull(seen);
		assertTrue(seen, seen.startsWith("POST /api/game.basic.getUpdatableApps "));
		assertTrue(seen, seen.contains("com.example.game"));
		assertTrue(r.ok);
		assertEquals(1201, r.request.getRequestType());
		// The success bundle holds the response data as a JSON string under gameUpdateInfos; the
		// first list entry's gameId, 9, comes from the server answer.
		assertEquals(9, new JSONObject(r.data.getString("gameUpdateInfos")).getJSONArray("list").getJSONObject(0).getInt("gameId"));
	}

	@Test
	public void equalRunningRequestsShareOneCall() throws Exception {
		answer = "{\"state\":{\"code\":2000000},\"data\":{\"list\":[]}}";
		final BlockingQueue<Request> first = new ArrayBlockingQueue<>(2);
		app.getNetRequester().execute(ApiRequests.getUpdatableApps("[1]"), new RequestListener() {
			public void onRequestFinished(Request r, Bundle data) {
				first.add(r);
			}

			public void onRequestError(Request r, Bundle data, int status, int errorType) {
			}
		});
		// The second, equal request joins the running one: one call, both listeners answered.
		Result r = send(ApiRequests.getUpdatableApps("[1]"));
		assertTrue(r.ok);
		assertNotNull(first.poll());
		assertNotNull(received.poll());
		// Nothing arriving within 300 ms shows the second request made no call of its own.
		assertEquals(null, received.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	@Test
	public void failingRequestsReachTheErrorCallback() throws Exception {
		httpStatus = 500;
		Result r = send(ApiRequests.getUpdatableApps("[]"));
		assertTrue(!r.ok);
		assertEquals(500, r.status);
		// HTTP 500 is reported as a connection error with the status passed through.
		assertEquals(RequestManager.ERROR_TYPE_CONNECTION, r.errorType);
		// The failure carries the request's own params.
		assertEquals("[]", r.data.getString("gameUpdateInfos"));

		httpStatus = 200;
		answer = "{\"id\":\"1\",\"state\":{\"code\":5000000,\"msg\":\"bad\"},\"data\":{}}";
		r = send(ApiRequests.getUpdatableApps("[]"));
		assertTrue(!r.ok);
		// HTTP 200 with a non-success state code is reported as a data error instead.
		assertEquals(RequestManager.ERROR_TYPE_DATA, r.errorType);
	}
}
