/*
 * Opens a SpecialPage on a bundled asset before each test and drives its WebView through
 * Robolectric's shadow clients. Link taps go through shouldOverrideUrlLoading and are seen as
 * SWITCH_PAGE posts on the app's event bus. Favorite info and native events are posted on the same
 * bus, and the tests poll with FeatureScreens.await for the page's asynchronous reaction. One test
 * builds a full MainActivity, which needs the app flagged ready first; the others use the page
 * opened in setUp.
 */
package cn.lanvitor.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.favorite.FavoriteUtil;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A web page inside MainActivity: link routing, its more-menu, and native events into its WebView. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPageTest {

    /**
     * The shared application instance, whose event bus carries every post these tests make or wait
     * for.
     */
    private NineGameClientApplication app;
    private SpecialPage page;

    @Before
    public void setUp() {
        app = NineGameClientApplication.getInstance();
        // Each test starts from a fresh page on the same asset URL.
        page = FeatureScreens.open(SpecialPage.class, "file:///android_asset/html/special.html");
    }

    /** Collects SWITCH_PAGE posts from the pump (the pump recycles a message after delivery). */
    static class SwitchRecorder implements MessageListener {
        /**
         * A copy-on-write list, so the waiting test can read its size while deliveries still
         * append to it.
         */
        final List<Pair> pages = new CopyOnWriteArrayList<Pair>();

        @Override
        public void handleMessage(Message2 msg) {
            Pair p = (Pair) msg.obj;
            // Stores a new Pair holding the values, so a later reuse of the delivered message
            // cannot change what was recorded.
            pages.add(new Pair(p.first, p.second));
        }
    }

    @Test
    public void linkPatternsRouteToTheirPages() {
        final SwitchRecorder recorder = new SwitchRecorder();
        app.getEventBus().register(EventType.SWITCH_PAGE, recorder);
        // The client the page installed on its WebView; calling it directly stands in for a user
        // clicking a link.
        WebViewClient client = shadowOf(page.browserTab).getWebViewClient();

        String[] urls = {
                "file:///android_asset/html/game_detail.html?gameId=7",
                "file:///android_asset/html/category_detail.html?id=3",
                "file:///android_asset/html/collection_crack-1.html",
                "file:///android_asset/html/game_article.html?id=9",
                "file:///android_asset/html/game_event.html",
                "file:///android_asset/html/other.html",
                "http://forum.example/thread/1"};
        // Parallel to urls: entry i is the page expected for urls[i], with unmatched assets going
        // to PAGE_ID_SPECIAL and the outside http link to PAGE_ID_FORUM.
        PageId[] expected = {PageId.PAGE_ID_GAME_DETAIL, PageId.PAGE_ID_CATEGORY_DETAIL,
                PageId.PAGE_ID_KEYWORDS_DETAIL, PageId.PAGE_ID_SPECIAL_DOWNLOAD,
                PageId.PAGE_ID_GAME_CALENDAR_PAGE, PageId.PAGE_ID_SPECIAL, PageId.PAGE_ID_FORUM};
        for (int i = 0; i < urls.length; i++) {
            // True means the page consumed the link itself, which is required for every pattern,
            // including the external one.
            assertTrue(client.shouldOverrideUrlLoading(page.browserTab, urls[i]));
            // one at a time, so the pump's priority queue cannot reorder them
            final int size = i + 1;
            assertTrue(urls[i], FeatureScreens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return recorder.pages.size() == size;
                }
            }));
        }
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], expected[i], recorder.pages.get(i).first);
            // The posted argument must keep the URL's last segment with its query, e.g.
            // "/game_detail.html?gameId=7", or "/1" for the forum thread.
            assertTrue(((String) recorder.pages.get(i).second).contains(urls[i].substring(urls[i].lastIndexOf('/'))));
        }
        // Unregisters so later tests do not keep feeding this recorder.
        app.getEventBus().unregister(EventType.SWITCH_PAGE, recorder);
    }

    /** In MainActivity: a link opens its page on top, the page's back button returns to the page below. */
    @Test
    public void linkOpensItsPageAndBackReturns() {
        // MainActivity shows its pages once the app is ready (finishInit)
        ReflectionHelpers.callInstanceMethod(app, "initIconCache");
        // Sets the ready flag directly, which MainActivity needs before it shows any page.
        ReflectionHelpers.setField(app, "appReady", true);
        // setup() runs the activity through create, start and resume, so it can receive page
        // switches.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.getEventBus().postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SPECIAL, "file:///android_asset/html/a.html"), 3);
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentPage() instanceof SpecialPage;
            }
        }));
        // Kept so the back step can be checked for returning this same instance rather than a new
        // page.
        final SpecialPage first = (SpecialPage) main.getCurrentPage();

        String link = "file:///android_asset/html/b.html";
        // The link is taken from the first page's own client, so MainActivity must push a second
        // SpecialPage on top.
        assertTrue(shadowOf(first.browserTab).getWebViewClient().shouldOverrideUrlLoading(first.browserTab, link));
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentPage() != first;
            }
        }));
        SpecialPage second = (SpecialPage) main.getCurrentPage();
        // The new page loads exactly the tapped link.
        assertEquals(link, shadowOf(second.browserTab).getLastLoadedUrl());

        // Back on the top page must pop it and leave the first page current again.
        second.findViewById2(R.id.btnHeaderBarBack).performClick();
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentPage() == first;
            }
        }));
    }

    @Test
    public void moreMenuActsOnTheFavoriteThePageOffers() {
        ListItem item = new ListItem("Game", "summary", "http://game.example/7", "http://img.example/7.png", "tag");
        // Hands the page the item to offer as a favorite; the page gets it asynchronously through
        // the bus.
        app.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, item, 1, page.browserTab);
        // Each poll clicks More again, because the menu reaches four items only once the favorite
        // info has arrived.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                page.findViewById2(R.id.btnMore).performClick();
                return countItems(latestMenu()) == 4;
            }
        });

        ListView menu = latestMenu();
        // download manager, upgrade, settings + the favorite the page put in its GameDetailShareMenu
        assertEquals(4, countItems(menu));
        // The menu must offer "collect" while the item's icon URL is not yet a favorite.
        int pos = indexOf(menu, app.getString(R.string.user_info_collect));
        assertTrue(pos >= 0);
        assertFalse(FavoriteUtil.isFavorite(item.iconUrl));
        // Clicks by position with a null view; the menu's item listener needs only the position.
        menu.performItemClick(null, pos, pos);
        assertTrue(FavoriteUtil.isFavorite(item.iconUrl));
        // Picking an action closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // the next menu offers the opposite action
        page.findViewById2(R.id.btnMore).performClick();
        menu = latestMenu();
        // With the item now a favorite, the new menu offers "uncollect" instead, and picking it
        // removes the favorite.
        pos = indexOf(menu, app.getString(R.string.user_info_uncollect));
        menu.performItemClick(null, pos, pos);
        assertFalse(FavoriteUtil.isFavorite(item.iconUrl));
    }

    @Test
    public void nativeEventReachesThePageWebView() throws Exception {
        // the page script asks for the event through the bridge, as its prompt() call does
        String call = "{\"clz\":\"NineGameClient\",\"method\":\"registerEvent\",\"args\":{\"type\":\"gift_got\",\"params\":\"onGift\"}}";
        // The bridge call arrives as the prompt message in JSON; the result receiver does nothing
        // because the test needs no answer.
        shadowOf(page.browserTab).getWebChromeClient().onJsPrompt(page.browserTab, null, call, "",
                new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        JSONObject event = new JSONObject("{\"type\":\"gift_got\",\"data\":{\"giftId\":5}}");
        // The native event is posted with the same type the script registered, "gift_got".
        app.getEventBus().post(EventType.WEBVIEW_EVENT_TRIGGERED, event);
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Event delivery is asynchronous, so the test waits until the WebView has been
                // told to run a javascript: URL.
                return shadowOf(page.browserTab).getLastLoadedUrl().startsWith("javascript:");
            }
        });
        String url = shadowOf(page.browserTab).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:"));
        // The script call passes the type quoted, the event's data object as JSON, and the
        // registered params value unquoted as the callback.
        assertTrue(url, url.contains("JSBridge.onEvent('gift_got',{\"giftId\":5},onGift)"));
    }

    /** A url with a fragment that fails is loaded without it, then whole 400 ms later. */
    @Test
    public void failedUrlWithAFragmentIsLoadedWithoutItThenWhole() {
        String url = "file:///android_asset/html/a.html#top";
        // The shadow's error callback is called directly with a connect error for a URL carrying
        // "#top".
        shadowOf(page.browserTab).getWebViewClient().onReceivedError(page.browserTab, WebViewClient.ERROR_CONNECT, "", url);
        // The page reloads at once without the fragment.
        assertEquals("file:///android_asset/html/a.html", shadowOf(page.browserTab).getLastLoadedUrl());
        // Advances the main looper's clock 400 ms, which runs the delayed reload.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(url, shadowOf(page.browserTab).getLastLoadedUrl());
    }

    /**
     * Returns the menu list of the newest popup, or null before any popup has been shown.
     */
    private ListView latestMenu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : (ListView) popup.getContentView().findViewById(R.id.menu_listview);
    }

    private static int countItems(ListView menu) {
        // A missing menu counts as 0 items, so the polling loop above keeps going instead of
        // throwing.
        return menu == null ? 0 : menu.getAdapter().getCount();
    }

    /**
     * Returns the position of the first PriorityItem whose name equals the label, or -1; any other
     * adapter item is skipped.
     */
    private static int indexOf(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof cn.lanvitor.model.pojo.PriorityItem
                    && label.equals(((cn.lanvitor.model.pojo.PriorityItem) item).name)) {
                return i;
            }
        }
        return -1;
    }

}
