/*
 * Checks two AppUtils helpers. The first is the byte cipher for stored and uploaded payloads. The
 * second is the routing that turns a page type, its JSON data or a URL into a SWITCH_PAGE event.
 * The cipher test seals and unseals a payload, then expects IllegalArgumentException for a flipped
 * bit and for bytes never sealed. The routing test registers a listener on the app's event bus and
 * calls switchToPage and switchToTab for each case. It takes each posted Pair from a queue in call
 * order and checks its PageId and its URL or data.
 */
package cn.lanvitor.biz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** What encryptBytes stores or sends, decryptInPlace gives back; foreign bytes are refused. */
    @Test
    public void payloadCipherRoundTrip() {
        byte[] plain = "startup`1`2`3\nbtn_down`a`b`c".getBytes(StandardCharsets.UTF_8);
        // clone keeps plain unchanged for the comparison, whatever encryptBytes does to its
        // argument.
        byte[] sealed = AppUtils.encryptBytes(plain.clone());
        // ISO-8859-1 maps each byte to one char, so any byte run can be searched for the plain
        // word.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("startup"));
        assertFalse(Arrays.equals(sealed, AppUtils.encryptBytes(plain.clone()))); // fresh IV each time
        // range holds the offset and the length of the plain text within the decrypted array.
        int[] range = AppUtils.decryptInPlace(sealed);
        assertArrayEquals(plain, Arrays.copyOfRange(sealed, range[0], range[0] + range[1]));

        byte[] tampered = AppUtils.encryptBytes(plain.clone());
        // The last byte of the next-to-last block: it flips the padding's last byte, which no valid
        // padding survives (a flip in the last block garbles it, and 1 in 256 garbles end in 0x01).
        tampered[tampered.length - 17] ^= 1;
        // Both the tampered sealed bytes and bytes that were never sealed must be refused.
        for (byte[] bad : new byte[][] {tampered, "plain text, not sealed".getBytes(StandardCharsets.UTF_8)}) {
            try {
                AppUtils.decryptInPlace(bad);
                fail("decrypted foreign bytes");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    /** Each page type opens its page: SWITCH_PAGE carries the right PageId and what the page loads. */
    @Test
    public void switchToPagePostsThePageOfTheType() throws Exception {
        // Each posted Pair is queued and taken with a five-second poll, so the checks follow the
        // order of the calls.
        final BlockingQueue<Pair> posted = new ArrayBlockingQueue<Pair>(10);
        MessageListener listener = new MessageListener() {
            @Override
            public void handleMessage(Message2 msg) {
                posted.add((Pair) msg.obj);
            }
        };
        MessagePump bus = NineGameClientApplication.getInstance().getEventBus();
        bus.register(EventType.SWITCH_PAGE, listener);
        String html = NineGameClientApplication.getInstance().getHtmlDir();

        JSONObject gift = new JSONObject().put("id", 5);
        // The gift type builds gift/detail.html, carrying the data's id as id=5 in the query.
        AppUtils.switchToPage("gift", gift, null);
        Pair p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_GIFT, p.first);
        assertTrue(String.valueOf(p.second), String.valueOf(p.second).startsWith("file://" + html + "/gift/detail.html"));
        assertTrue(String.valueOf(p.second).contains("id=5"));

        // With no type, the page is chosen from the URL path, and the query is kept.
        AppUtils.switchToPage(null, null, "/game/detail.html?gameId=3");
        p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_GAME_DETAIL, p.first);
        assertTrue(String.valueOf(p.second).contains("gameId=3"));

        // An http URL with no type opens the forum page.
        AppUtils.switchToPage(null, null, "http://127.0.0.1/news.html");
        assertEquals(PageId.PAGE_ID_FORUM, posted.poll(5, TimeUnit.SECONDS).first);

        // the home navigation's 论坛 and 破解, and a tip-off article (a game's page with its download bar)
        AppUtils.switchToTab("forum", -1, null, null);
        // The forum tab opens the game channel page, while a forum-typed URL opens the forum page.
        assertEquals(PageId.PAGE_ID_GAME_CHANNEL, posted.poll(5, TimeUnit.SECONDS).first);
        AppUtils.switchToPage("forum", null, "http://127.0.0.1/thread/1");
        assertEquals(PageId.PAGE_ID_FORUM, posted.poll(5, TimeUnit.SECONDS).first);
        AppUtils.switchToTab("collection_crack", -1, null, null);
        p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_KEYWORDS_DETAIL, p.first);
        assertTrue(String.valueOf(p.second).startsWith("file://" + html + "/collection/crack-1.html"));
        // game_article with a path and data opens that path under the html directory, with
        // articleId in the query.
        AppUtils.switchToTab("game_article", 0, "/article/detail.html", new JSONObject().put("articleId", 7));
        p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_SPECIAL_DOWNLOAD, p.first);
        assertTrue(String.valueOf(p.second), String.valueOf(p.second).startsWith("file://" + html + "/article/detail.html?")
                && String.valueOf(p.second).contains("articleId=7"));

        // A pageType=Activity query parameter selects the activity page.
        AppUtils.switchToPage(null, null, "/act/x.html?pageType=Activity");
        assertEquals(PageId.PAGE_ID_ACT_PAGE, posted.poll(5, TimeUnit.SECONDS).first);

        JSONObject tab = new JSONObject().put("tabIndex", 2);
        // A tab type goes to the main tab page as a nested Pair of the type name and the very same
        // data object.
        AppUtils.switchToPage("rank", tab, null);
        p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_MAIN_TAB, p.first);
        assertEquals("rank", ((Pair) p.second).first);
        assertSame(tab, ((Pair) p.second).second);

        AppUtils.switchToPage("setting", null, null);
        p = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(PageId.PAGE_ID_SETTINGS_PAGE, p.first);
        // setting takes no data and posts null as the page argument.
        assertNull(p.second);
        bus.unregister(EventType.SWITCH_PAGE, listener);
    }
}
