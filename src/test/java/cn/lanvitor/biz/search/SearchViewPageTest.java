/*
 * Tests the search page's suggestions and keyword history. typeAndAnswer starts a local API server
 * that serves a fixed autocomplete reply and records query strings, then opens the page and types
 * a keyword. It advances the main looper by one second so the page sends request 2101, and runs
 * that request in the request service; the tests then read the history and result adapters. Other
 * tests check that submitted keywords are stored newest first without duplicates, and that a
 * released page ignores later keyword-refresh events.
 */
package cn.lanvitor.biz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1/J2: the search page's autocomplete round trip (with an ad game row) and its keyword history. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewPageTest {

    private HttpServer server;
    /**
     * Collects the query strings the server received; a copy-on-write list lets the server's
     * handler threads append while the test reads.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();

    @After
    public void stopServer() {
        // Null when the test never called typeAndAnswer.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Types the keyword, lets the 1 s debounce pass and runs the suggestion request against a stand-in giving reply. */
    private SearchViewPage typeAndAnswer(String keyword, String reply) throws Exception {
        server = FeatureScreens.startApiServer("/autocomplete.html", reply, queries);
        SearchViewPage page = FeatureScreens.open(SearchViewPage.class, null);
        page.searchInput.setText(keyword);
        // Advances the clock by exactly the debounce interval, after which the suggestion request
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent sent = FeatureScreens.awaitRequest(2101);
        assertNotNull("autocomplete request sent", sent);
        FeatureScreens.runInRequestService(sent);
        return page;
    }

    @Test
    public void typingSendsSuggestionRequestAndReplyFillsList() throws Exception {
        SearchViewPage page = typeAndAnswer("abc", "[{\"name\":\"abc one\"},{\"name\":\"abc two\"}]");
        // Exactly one query must reach the server, and it must carry the keyword as kwd=abc.
        assertTrue(queries.toString(), queries.size() == 1 && queries.get(0).contains("kwd=abc"));
        // While a keyword is typed, the history adapter shows suggestions, one for each name in
        // the reply.
        assertEquals(2, page.historyAdapter.getCount());
        assertEquals("abc two", page.historyAdapter.getItem(1));

        // clearing the box drops the suggestions and shows the history again
        page.searchInput.setText("");
        assertTrue(page.historyAdapter.isShowingHistory());
    }

    @Test
    public void adGameInReplyLeadsAsDownloadRow() throws Exception {
        // The first reply element has game, gpkg and adm objects, which makes it an ad game row;
        // the second element is a plain name.
        SearchViewPage page = typeAndAnswer("ad", "[{\"game\":{\"id\":77,\"name\":\"Ad Game\"},\"gpkg\":{\"pkgName\":\"com.ad.game\"},"
                + "\"adm\":{\"gameId\":77,\"adWord\":\"Try it\"}},{\"name\":\"ad one\"}]");
        // The ad entry goes to the result adapter instead of the suggestion list, so each adapter
        // holds one item.
        assertEquals(1, page.historyAdapter.getCount());
        assertEquals("ad one", page.historyAdapter.getItem(0));
        assertEquals(1, page.resultAdapter.getCount());
        GameItem row = (GameItem) page.resultAdapter.getItemList().get(0);
        assertEquals(77, row.record.gameId);
        // The adm object's adWord becomes the row's recommend text.
        assertEquals("Try it", String.valueOf(row.recommendText));
    }

    @Test
    public void submittedKeywordsGoToHistoryNewestFirst() {
        SearchViewPage page = FeatureScreens.open(SearchViewPage.class, null);
        page.searchInput.setText("abc");
        page.getRootView().findViewById(R.id.btnSearch).performClick();
        page.searchInput.setText("xyz");
        page.getRootView().findViewById(R.id.btnSearch).performClick();
        page.searchInput.setText("abc");
        page.getRootView().findViewById(R.id.btnSearch).performClick();
        // Submitting abc, then xyz, then abc leaves abc`xyz: a repeated keyword moves to the front
        // instead of appearing twice, and entries are joined by a backtick. The last submitted
        // word is stored separately.
        assertEquals("abc`xyz", NineGameClientApplication.getInstance().getPrefs().getString("search_history", ""));
        assertEquals("abc", NineGameClientApplication.getInstance().getPrefs().getString("pref_key_search_word_value", ""));
    }

    @Test
    public void closedPageTakesNoMoreKeywordRefreshes() {
        SearchViewPage page = FeatureScreens.open(SearchViewPage.class, null);
        String hint = String.valueOf(page.searchInput.getHint());
        // The page is released before the event, so the hint must not change afterwards.
        page.onRelease();
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        AdKeyword keyword = new AdKeyword();
        keyword.adWord = "a new hint";
        app.getSearchKeywords().add(keyword);
        final List<Object> delivered = new CopyOnWriteArrayList<Object>();
        MessageListener listener = new MessageListener() {
            @Override
            public void handleMessage(Message2 msg) {
                delivered.add(msg.obj);
            }
        };
        app.getEventBus().register(EventType.REFRESH_CATE_KEY_WORD, listener);
        // Posts the keyword list, which now holds the new ad word.
        app.getEventBus().postWithArg(EventType.REFRESH_CATE_KEY_WORD, app.getSearchKeywords(), 3);
        // The test's own listener confirms delivery, so an unchanged hint cannot come from an
        // event that was never sent.
        assertTrue(FeatureScreens.await(() -> !delivered.isEmpty()));
        // Runs any UI update the page may have posted before the hint is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hint, String.valueOf(page.searchInput.getHint()));
    }
}
