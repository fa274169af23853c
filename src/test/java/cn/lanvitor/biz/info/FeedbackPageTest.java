/*
 * Starts a local API server for each test; it answers the feedback report path with a fixed status
 * and records each request. One test submits the form, runs the captured request intent through
 * the request service, and checks the recorded call, the cleared form, and the email shown on a
 * newly opened page. The other enters an invalid email and checks that no request is queued and
 * the server sees nothing.
 */
package cn.lanvitor.biz.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.lanvitor.R;
import cn.lanvitor.biz.FeatureScreens;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the feedback form sends content and email, keeps the email for next time, refuses a bad email. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

    private HttpServer server;
    /**
     * Copy-on-write because the server records calls on its own threads while the test thread
     * reads them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = FeatureScreens.startApiServer("/tpl/android/tclient/evolution/other/report.html", "{\"status\":\"000000\"}", calls);
    }

    @After
    public void stopServer() {
        // Stopping with a zero delay frees the port for the next test's server.
        server.stop(0);
    }

    private static EditText field(FeedbackPage page, int id) {
        return (EditText) page.getRootView().findViewById(id);
    }

    @Test
    public void feedbackIsSentAndEmailKeptForNextVisit() throws Exception {
        FeedbackPage page = FeatureScreens.open(FeedbackPage.class, null);
        View submit = page.getRootView().findViewById(R.id.btnFeedBackSubmit);
        field(page, R.id.et_feedback_content).setText("crash_on_start");
        field(page, R.id.et_feedback_email).setText("player@mail.example");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Submitting queues a request intent with id 1901 instead of calling the server;
        // runInRequestService executes it, which should produce exactly one server call.
        Intent sent = FeatureScreens.awaitRequest(1901);
        assertNotNull(sent);
        FeatureScreens.runInRequestService(sent);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("content=crash_on_start"));
        // Form fields are sent URL-encoded, so the "@" appears as %40.
        assertTrue(calls.get(0), calls.get(0).contains("email=player%40mail.example"));
        // success clears the form
        assertEquals("", field(page, R.id.et_feedback_content).getText().toString());
        // The submit button is disabled again once the content field is empty.
        assertFalse(submit.isEnabled());

        // The first page is released before a second is opened, and the second page's email field
        // is expected to show the email sent earlier.
        page.onRelease();
        FeedbackPage next = FeatureScreens.open(FeedbackPage.class, null);
        assertEquals("player@mail.example", field(next, R.id.et_feedback_email).getText().toString());
    }

    @Test
    public void badEmailIsRefused() {
        FeedbackPage page = FeatureScreens.open(FeedbackPage.class, null);
        field(page, R.id.et_feedback_content).setText("slow");
        field(page, R.id.et_feedback_email).setText("not-an-email");
        page.getRootView().findViewById(R.id.btnFeedBackSubmit).performClick();
        // sentRequest checks without waiting, so a refused email leaves no 1901 request and no
        // server call.
        assertNull(FeatureScreens.sentRequest(1901));
        assertTrue(calls.isEmpty());
    }
}
