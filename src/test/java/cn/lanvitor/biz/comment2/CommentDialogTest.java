/*
 * Tests the rate-and-comment dialog against a local HTTP server that answers the comment endpoint
 * with a fixed success body and records each call in calls. Dialogs are opened through
 * FeatureScreens with a CommentHandler built from page-style JSON parameters, and the anonymous
 * handler records each name=value it receives. The tests check three things: a draft survives
 * release and reopening for the same game id only, unrated or too-short text sends nothing, and a
 * valid send queues request 1801, whose run reaches the server, the handler and the local comment
 * store.
 */
package cn.lanvitor.biz.comment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.lanvitor.R;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.comment.CommentHandler;
import cn.lanvitor.biz.util.CommentHelper;
import cn.lanvitor.model.db.CommentDao;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.pojo.SimpleRecord;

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

/** J15: the rate-and-comment dialog: per-game draft, checks before sending, submit and local copy. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

    private HttpServer server;
    /**
     * Both recorders may be written from another thread while the test thread reads them, so both
     * use copy-on-write lists.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private final List<String> handled = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // A new server is started for each test and stopped in stopServer, so calls starts empty
        // in every case.
        server = FeatureScreens.startApiServer("/api/user.comment.addCommentScore",
                "{\"id\":\"1\",\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{}}", calls);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The dialog as the JS bridge opens it (CommentHelper.parseGameInfo of the page's params). */
    private CommentDialog open(int gameId) throws Exception {
        // The game id goes in as a JSON string: 42 becomes "gameId":"42", and the posted body
        // later carries it back as the string "44".
        JSONObject params = new JSONObject("{\"gameInfo\":{\"gameId\":\"" + gameId + "\",\"gameVersion\":\"1.2\"},"
                + "\"statInfo\":{\"action\":\"btn_comment\",\"a1\":\"zq_xq\"}}");
        return FeatureScreens.open(CommentDialog.class, new CommentHandler(CommentHelper.parseGameInfo(params)) {
            @Override
            public void handle(String name, String value) {
                handled.add(name + "=" + value);
            }
        });
    }

    private static EditText text(CommentDialog d) {
        return (EditText) d.getRootView().findViewById(R.id.comment_dialog_edittext);
    }

    private static RatingBar stars(CommentDialog d) {
        return (RatingBar) d.getRootView().findViewById(R.id.game_detail_rating_score);
    }

    private static View send(CommentDialog d) {
        return d.getRootView().findViewById(R.id.comment_dialog_send);
    }

    @Test
    public void draftIsKeptPerGame() throws Exception {
        CommentDialog dialog = open(42);
        text(dialog).setText("nice one");
        stars(dialog).setRating(4);
        // The draft is read back after this release; the next open for id 42 must show the same
        // text and rating.
        dialog.onRelease();

        CommentDialog again = open(42);
        assertEquals("nice one", text(again).getText().toString());
        assertEquals(4f, stars(again).getRating(), 0f);
        // A different id, 43, opens with empty text, so drafts are kept per game rather than
        // shared.
        assertEquals("", text(open(43)).getText().toString());
    }

    @Test
    public void unratedOrShortCommentIsNotSent() throws Exception {
        CommentDialog dialog = open(50);
        text(dialog).setText("good game");
        send(dialog).performClick();
        stars(dialog).setRating(3);
        text(dialog).setText("ok");
        // The first click has text but no rating; the second has rating 3 but only the short text
        // "ok". Neither may queue request 1801 or reach the server.
        send(dialog).performClick();
        assertNull(FeatureScreens.sentRequest(1801));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void sentCommentReachesServerPageAndLocalStore() throws Exception {
        CommentDialog dialog = open(44);
        stars(dialog).setRating(4);
        text(dialog).setText("great fun");
        send(dialog).performClick();

        Intent sent = FeatureScreens.awaitRequest(1801);
        assertNotNull(sent);
        // Runs the captured request in the request service, which is the step that leads to the
        // server call checked below.
        FeatureScreens.runInRequestService(sent);
        // Waits until the handler has been called before checking calls and the store, since that
        // happens only after the server has answered.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !handled.isEmpty();
            }
        });
        assertEquals(1, calls.size());
        // Each recorded call holds the JSON body after its first '|'. The comment fields sit under
        // data, with the score sent as a string, so rating 4 becomes "4".
        JSONObject body = new JSONObject(calls.get(0).substring(calls.get(0).indexOf('|') + 1)).getJSONObject("data");
        assertEquals("44", body.getString("gameId"));
        assertEquals("4", body.getString("score"));
        assertEquals("great fun", body.getString("comment"));
        assertEquals("[44=great fun]", handled.toString());
        // The local copy keeps the score in count and the text in name, read back as the latest
        // record for game 44.
        SimpleRecord saved = ((CommentDao) DaoFactory.getDao(CommentDao.class)).getLatestComment(44);
        assertEquals(4, saved.count);
        assertEquals("great fun", saved.name);
    }
}
