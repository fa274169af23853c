/*
 * Follows game 1003 through InterestManager with a callback that queues status codes as positive
 * and error codes as negative. It waits for the first result, then checks the local interest flag
 * and that the stub API server got a followGame request naming the id. Unfollowing afterwards
 * clears the flag at once. The StartHost servers are stopped once, after the whole class.
 */
package cn.lanvitor.biz.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Following and unfollowing a game through the API server, kept in the local table (J17). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class)
public class InterestManagerTest {
    @AfterClass
    public static void stopServers() {
        StartHost.stop();
    }

    @Test
    public void followOnServerKeptLocallyUntilUnfollowed() throws Exception {
        NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        // Error codes are negated so a failure can be told apart from a status in the one queue;
        // the poll below expects 2000000 as a status.
        StatusCallback cb = new StatusCallback() {
            public void notifyStatus(int code, String msg) {
                results.add(code);
            }

            public void notifyError(int code, String msg) {
                results.add(-code);
            }
        };
        FollowGame game = new FollowGame();
        game.gameId = 1003;
        game.packageName = "cn.example.shadowhunter";
        game.title = "Shadow";
        // The game must not be followed beforehand, so the later true shows that followGame set
        // the flag.
        assertFalse(InterestManager.getInstance().isInterested(1003));

        InterestManager.getInstance().followGame(game, true, cb);
        // Waits up to 10 s for the first callback; poll then takes that value from the queue.
        assertTrue(StartHost.runUntil(10000, () -> !results.isEmpty()));
        assertEquals(Integer.valueOf(2000000), results.poll());
        assertTrue(InterestManager.getInstance().isInterested(1003));
        boolean sent = false;
        for (cn.lanvitor.stubs.StubHttp.Exchange e : StartHost.servers.api.getExchanges()) {
            // Scans every recorded exchange; a match needs both the followGame path suffix and the
            // id in the body.
            sent |= e.path.endsWith("user.follow.followGame") && e.body.contains("1003");
        }
        assertTrue("server got it", sent);

        // The flag is checked right after the call returns, with no waiting, so the local removal
        // has to happen before unfollowGame returns.
        InterestManager.getInstance().unfollowGame(app, 1003, game.packageName, true);
        assertFalse(InterestManager.getInstance().isInterested(1003));
    }
}
