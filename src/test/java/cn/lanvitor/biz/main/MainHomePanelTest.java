package cn.lanvitor.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.stubs.StandInServers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: the 10005 batch fills the panel slots, a panel binds its rows, a download event updates a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainHomePanelTest {

    private StandInServers servers;
    private NineGameClientApplication app;
    /**
     * Opened in setUp with onLoadData(true), which sends the batch that loadHome waits for.
     */
    private MainHomePanel home;

    @Before
    public void setUp() throws Exception {
        app = NineGameClientApplication.getInstance();
        servers = StandInServers.start();
        // Directs the app's requests to the servers before the panel opens, so the batch sent on
        // opening goes to them.
        servers.pointAppAt(app);
        // MainActivity opens only after finishInit(), which sets up the icon cache the rows use
        ReflectionHelpers.callInstanceMethod(app, "initIconCache");
        // as MainPage does: new MainHomePanel(ctx), attached, onLoadData(true)
        home = FeatureScreens.open(MainHomePanel.class, Boolean.TRUE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Runs the home batch the panel asked for through the request service. */
    private void loadHome() {
        // Null when no request with this id was sent; the captured intent is then executed through
        // the request service.
        Intent sent = FeatureScreens.awaitRequest(10005);
        assertNotNull("home batch 10005 not sent", sent);
        FeatureScreens.runInRequestService(sent);
    }

    private NetGameRankPanel rankPanel() {
        // Searches only the direct children of main_container, so a rank panel nested deeper would
        // not be found.
        ViewGroup container = (ViewGroup) home.getRootView().findViewById(R.id.main_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof NetGameRankPanel) {
                return (NetGameRankPanel) container.getChildAt(i);
            }
        }
        throw new AssertionError("no NetGameRankPanel in main_scroll_view");
    }

    /** Waits until the panel's rows hold the games of its slot. */
    private List boundRows(NetGameRankPanel panel, int gameId) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper on each round so posted binding work runs.
        // Rows count as bound only when the first item's record has the expected game id and the
        // list view has at least one child.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            List items = panel.rankAdapter.getItems();
            if (!items.isEmpty() && ((GameItem) items.get(0)).record != null
                    && ((GameItem) items.get(0)).record.gameId == gameId && panel.listView.getChildCount() > 0) {
                return items;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("rank rows were not bound, panel state " + panel.getDataLoadState());
    }

    @Test
    public void batchReplyFillsSlotsAndPanelBindsRows() throws Exception {
        loadHome();
        // The loading view being gone shows that the batch reply was accepted.
        assertEquals(View.GONE, home.getRootView().findViewById(R.id.loading).getVisibility());
        // Each of these slots, indexed by its panel type's ordinal, must hold a model after the
        // batch.
        for (PanelType type : new PanelType[] {PanelType.PANEL_NAVIGATION, PanelType.PANEL_HOT_GAME, PanelType.PANEL_NET_GAME_RANK}) {
            assertNotNull(type.name(), home.getHomePageModel(type.ordinal()));
        }
        HomePagePanelModel slot = home.getHomePageModel(PanelType.PANEL_NET_GAME_RANK.ordinal());
        // The slot data is JSON text; the games sit at netGameRankData.data.list, and each entry's
        // game object holds an id and a name.
        JSONArray games = new JSONObject(slot.data).getJSONObject("netGameRankData").getJSONObject("data").getJSONArray("list");
        // At least two games are required, so a second row exists for the download event test.
        assertTrue(games.length() > 1);

        NetGameRankPanel panel = rankPanel();
        JSONObject first = games.getJSONObject(0).getJSONObject("game");
        List rows = boundRows(panel, first.getInt("id"));
        // The adapter must hold every game in the reply, but names are compared only for rows that
        // have views, since a list lays out only its visible children.
        assertEquals(games.length(), rows.size());
        for (int i = 0; i < panel.listView.getChildCount(); i++) {
            JSONObject game = games.getJSONObject(i).getJSONObject("game");
            TextView name = (TextView) panel.listView.getChildAt(i).findViewById(R.id.tvAppName);
            assertEquals(game.getString("name"), name.getText().toString());
        }
    }

    @Test
    public void downloadEventUpdatesTheRowOfItsGame() throws Exception {
        loadHome();
        NetGameRankPanel panel = rankPanel();
        HomePagePanelModel slot = home.getHomePageModel(PanelType.PANEL_NET_GAME_RANK.ordinal());
        JSONArray games = new JSONObject(slot.data).getJSONObject("netGameRankData").getJSONObject("data").getJSONArray("list");
        List rows = boundRows(panel, games.getJSONObject(0).getJSONObject("game").getInt("id"));

        // The second row is the target, so the first row can show that an event for another game
        // leaves it unchanged.
        GameItem target = (GameItem) rows.get(1);
        // The record carries the target's game id and download URL, which tie the event to its
        // row. The values 40 and 100 must come back as the bar progress and as startTime and
        // endTime.
        DownloadRecord record = new DownloadRecord();
        record.gameId = target.record.gameId;
        record.downloadUrl = target.record.downloadUrl;
        record.progress = 1;
        app.getEventBus().post(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, new DownloadEventData(record, 40, 100, 2048));

        ProgressBar bar = (ProgressBar) panel.listView.getChildAt(1).findViewById(R.id.pbDownloadProgress);
        long end = System.currentTimeMillis() + 10000;
        // The row view is looked up again on each round, because rebinding may replace the child
        // at position 1.
        while (bar.getProgress() != 40 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
            bar = (ProgressBar) panel.listView.getChildAt(1).findViewById(R.id.pbDownloadProgress);
        }
        assertEquals(40, bar.getProgress());
        assertEquals(40, target.record.startTime);
        assertEquals(100, target.record.endTime);
        // the other rows keep their state
        GameItem other = (GameItem) rows.get(0);
        // Row 0 keeps startTime 0 and an empty bar, which shows the event reached only its own
        // game's row.
        assertEquals(0, other.record.startTime);
        ProgressBar otherBar = (ProgressBar) panel.listView.getChildAt(0).findViewById(R.id.pbDownloadProgress);
        assertEquals(0, otherBar.getProgress());
        assertEquals(View.VISIBLE, panel.listView.getChildAt(1).findViewById(R.id.btnItemButton).getVisibility());
    }

    @Test
    public void failedBatchShowsErrorAndTapRetries() {
        // first start without a cached home and without a server
        app.getNetRequester().getCacheManager().clear();
        // Stopping the servers after clearing the cache leaves the batch with neither a cached
        // reply nor a live one.
        servers.stop();
        loadHome();
        View loading = home.getRootView().findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.llNetWorkUnavailableNotice).getVisibility());
        // A failed batch fills no slot.
        assertEquals(null, home.getHomePageModel(PanelType.PANEL_NET_GAME_RANK.ordinal()));

        // A tap hides the notice at once and sends the batch again; loadHome runs it, and with the
        // server still down the notice comes back.
        loading.performClick();
        assertEquals(View.GONE, loading.findViewById(R.id.llNetWorkUnavailableNotice).getVisibility());
        loadHome();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.llNetWorkUnavailableNotice).getVisibility());
    }

    /** Tapping the header (更多) of 每日精品 and 热门游戏 opens each one's full list page. */
    @Test
    public void panelHeaderOpensTheFullList() {
        loadHome();
        // A copy-on-write list is used because SWITCH_PAGE listeners may be called on a thread
        // other than the test's.
        final List<Pair> opened = new CopyOnWriteArrayList<Pair>();
        MessageListener recorder = new MessageListener() {
            @Override
            public void handleMessage(Message2 msg) {
                // Copies each message's pair; its second element holds the target page URL checked
                // below.
                opened.add(new Pair(((Pair) msg.obj).first, ((Pair) msg.obj).second));
            }
        };
        app.getEventBus().register(EventType.SWITCH_PAGE, recorder);
        ViewGroup container = (ViewGroup) home.getRootView().findViewById(R.id.main_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View panel = container.getChildAt(i);
            if (panel instanceof HotGamePanel || panel instanceof DailyRecommendPanel) {
                // Only the headers of HotGamePanel and DailyRecommendPanel are tapped, so exactly
                // two messages are expected.
                panel.findViewById(R.id.headerLayout).performClick();
            }
        }
        assertTrue(FeatureScreens.await(() -> opened.size() == 2));
        // The two URLs are joined so the check does not depend on the order in which the messages
        // arrive.
        String urls = String.valueOf(opened.get(0).second) + String.valueOf(opened.get(1).second);
        assertTrue(urls, urls.contains("/dailyRecommend.html") && urls.contains("/collection/recommend.html"));
        app.getEventBus().unregister(EventType.SWITCH_PAGE, recorder);
    }

    /**
     * Runs every task queued on the main looper; the polling loops call it so that posted UI work
     * can run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
