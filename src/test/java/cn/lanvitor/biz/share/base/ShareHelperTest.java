/*
 * Checks that sharing a page posts its long URL to a stubbed short-URL endpoint, then starts the
 * system chooser wrapping an ACTION_SEND whose text joins the title with the returned short URL. A
 * local API server is started before each test and stopped after it. The server answers the
 * shortening call with one fixed short URL and fills calls. The test picks up the queued request
 * intent, runs it in the request service, checks the posted body, then polls until the chooser
 * activity has been started.
 */
package cn.lanvitor.biz.share.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lanvitor.biz.FeatureScreens;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38: sharing a page shortens its URL through the API and hands the text to the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private HttpServer server;
    /**
     * Filled by the API server. The test treats the part of an entry after its first '|' as the
     * JSON request body.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = FeatureScreens.startApiServer("/api/client.basic.getShortUrl",
                "{\"id\":\"1\",\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{\"list\":[\"http://s.example/x1\"]}}", calls);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sharedTextCarriesShortUrl() throws Exception {
        ShareParams params = new ShareParams();
        params.putParam("title", "Great game");
        params.putParam("shareUrl", "http://game.example/detail/42?from=share");
        // Sharing does not start the chooser directly. It first sends request type 6601, which the
        // test has to pick up and run itself.
        ShareHelper.shareParams(params);

        Intent sent = FeatureScreens.awaitRequest(6601);
        assertNotNull(sent);
        FeatureScreens.runInRequestService(sent);
        // Only the first recorded call is checked. Its body must carry the original long URL, not
        // a shortened one, as data.list[0].
        JSONObject body = new JSONObject(calls.get(0).substring(calls.get(0).indexOf('|') + 1));
        assertEquals("http://game.example/detail/42?from=share", body.getJSONObject("data").getJSONArray("list").getString(0));

        // The chooser starts only after the short-URL answer is handled, so the test waits with
        // peek, which leaves the activity queued for the read below.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the title, a space, a comma, then the short URL from the stubbed answer.
        assertEquals("Great game ,http://s.example/x1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
