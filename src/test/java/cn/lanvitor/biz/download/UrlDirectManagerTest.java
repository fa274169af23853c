/*
 * Feeds site URLs to UrlDirectManager.handleUrl, which returns whether it took the link, and
 * checks what it then posts on the application event bus. One listener, registered before each
 * test for page switches and both download events, copies each message's what and obj into a
 * blocking queue, and next() takes one entry. Detail links become a page switch to a detail path
 * with the game id. Download links become local download events, or remote ones when the second
 * argument is a site page. Off-site, opted-out or foreign links return false and post nothing.
 */
package cn.lanvitor.biz.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Site links clicked inside web views open native pages or start downloads (J7). */
@RunWith(RobolectricTestRunner.class)
public class UrlDirectManagerTest {
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    /** Held here: the pump keeps listeners weakly and recycles messages after delivery. */
    private final MessageListener listener = m -> events.add(new Object[] { m.what, m.obj });

    @Before
    public void setUp() {
        NineGameClientApplication app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
        app.getEventBus().register(EventType.SWITCH_PAGE, listener);
        app.getEventBus().register(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, listener);
        app.getEventBus().register(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, listener);
    }

    /**
     * Waits up to three seconds and throws "no event" instead of returning null, so a missing post
     * fails right at the call.
     */
    private Object[] next() throws InterruptedException {
        Object[] e = events.poll(3, TimeUnit.SECONDS);
        if (e == null) throw new AssertionError("no event");
        return e;
    }

    @Test
    public void detailLinkOpensNativeDetailPage() throws Exception {
        assertTrue(UrlDirectManager.handleUrl("http://www.9game.cn/game/detail_1000010.html", null));
        Object[] e = next();
        assertEquals(EventType.SWITCH_PAGE, e[0]);
        // The pair's second part is turned into text, both as the failure message and for the
        // check: id 1000010 must appear as gameId=1000010 in a detail.html path.
        assertTrue(String.valueOf(((Pair) e[1]).second), String.valueOf(((Pair) e[1]).second).contains("game/detail.html?gameId=1000010"));
    }

    @Test
    public void downloadLinkStartsDownloadByGameId() throws Exception {
        assertTrue(UrlDirectManager.handleUrl("http://www.9game.cn/game/downs_1000344_2.html", null));
        Object[] e = next();
        assertEquals(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, e[0]);
        // Only the game id from downs_1000344_2 is posted; the trailing 2 is not part of it.
        assertEquals("1000344", e[1]);

        // from a site page only downloads are taken, as remote ones
        assertTrue(UrlDirectManager.handleUrl("http://9game.cn/game/down_1000452_34920.html", "http://www.9game.cn/x.html"));
        e = next();
        assertEquals(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, e[0]);
        assertEquals("1000452", e[1]);
    }

    @Test
    public void linksLeftAlone() throws Exception {
        assertFalse("from another site", UrlDirectManager.handleUrl("http://www.9game.cn/game/detail_1.html", "http://other.example/"));
        assertFalse("opted out", UrlDirectManager.handleUrl("http://www.9game.cn/game/detail_1.html?noHandle=true", null));
        assertFalse("not a site link", UrlDirectManager.handleUrl("http://other.example/game/detail_1.html", null));
        // None of the three refused links may have queued an event.
        assertTrue(events.isEmpty());
    }
}
