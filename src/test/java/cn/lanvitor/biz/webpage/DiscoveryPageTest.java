package cn.lanvitor.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.page.PageId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives DiscoveryPage under Robolectric. It feeds a list reply straight into onRequestFinished,
 * or pre-seeds the preference the page reads on open, then waits until the ListView has real rows.
 * Row taps are checked through SWITCH_PAGE posts caught by SpecialPageTest's recorder. The
 * recorder is registered only after the rows exist and is unregistered at the end, so other tests
 * receive no stray posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPageTest {

    /** A tapped row opens its own entry with its whole URL; the sign-in row asks to sign in first. */
    @Test
    public void eachRowOpensItsOwnEntry() throws Exception {
        // Opens the page with a null argument, so its rows can only come from the reply below or
        // from the cache.
        final DiscoveryPage page = FeatureScreens.open(DiscoveryPage.class, null);
        String[] urls = {"http://127.0.0.1:1/pages/gift.html", "http://127.0.0.1:1/pages/news.html", "http://127.0.0.1:1/pages/lottery.html"};
        JSONArray list = new JSONArray();
        for (int i = 0; i < urls.length; i++) {
            // Every row carries the full set of keys the page parses, and only the third row (i ==
            // 2) has loginFlag 1.
            list.put(new JSONObject().put("code", "c" + i).put("groupCode", "g").put("name", "n" + i).put("summary", "")
                    .put("imageUrl", "").put("iconUrl", "").put("effectType", "1").put("flagType", "0").put("flagNum", "0")
                    .put("clickstate", "0").put("url", urls[i]).put("loginFlag", i == 2 ? 1 : 0).put("loginWord", "sign in"));
        }
        Bundle reply = new Bundle();
        reply.putString("discovery_list", list.toString());
        // The reply is handed over as if a request had finished, with a null Request and the list
        // under "discovery_list".
        page.onRequestFinished((Request) null, reply);
        final ListView rows = (ListView) page.findViewById2(R.id.categoryList);
        // Rows are built asynchronously, so the test waits until the children number the header
        // views plus three.
        assertTrue(FeatureScreens.await(() -> rows.getChildCount() == rows.getHeaderViewsCount() + urls.length));

        final SpecialPageTest.SwitchRecorder recorder = new SpecialPageTest.SwitchRecorder();
        NineGameClientApplication.getInstance().getEventBus().register(EventType.SWITCH_PAGE, recorder);
        for (int i = 0; i < urls.length; i++) {
            View row = rows.getChildAt(rows.getHeaderViewsCount() + i);
            // Rows sit after the header views, so the clicked position comes from the view itself
            // rather than from i.
            rows.performItemClick(row, rows.getPositionForView(row), 0);
            final int size = i + 1;
            // Waits for each tap's post before the next tap, so recorder.pages keeps the order of
            // the rows.
            assertTrue(FeatureScreens.await(() -> recorder.pages.size() == size));
        }
        // Only the first two rows are plain entries, and each opens the forum page with its
        // untrimmed URL.
        for (int i = 0; i < 2; i++) {
            assertEquals(PageId.PAGE_ID_FORUM, recorder.pages.get(i).first);
            assertEquals(urls[i], recorder.pages.get(i).second);
        }
        // The sign-in row switches to a page whose enum name starts with PAGE_ID_ACCOUNT instead
        // of opening its URL.
        assertTrue(String.valueOf(recorder.pages.get(2).first).startsWith("PAGE_ID_ACCOUNT"));
        NineGameClientApplication.getInstance().getEventBus().unregister(EventType.SWITCH_PAGE, recorder);
    }

    /** On first open the list cached by the last visit shows at once, before any reply. */
    @Test
    public void firstOpenShowsTheCachedList() throws Exception {
        JSONArray cached = new JSONArray().put(new JSONObject().put("code", "gift").put("groupCode", "g").put("name", "礼包")
                .put("summary", "").put("imageUrl", "").put("iconUrl", "").put("effectType", "1").put("flagType", "0")
                .put("flagNum", "0").put("clickstate", "0").put("url", "http://127.0.0.1:1/pages/gift.html"));
        // commit() writes synchronously, so the cached list is in place before the page is opened
        // below.
        NineGameClientApplication.getInstance().getPrefs().edit().putString("pref_key_discovery_list", cached.toString()).commit();
        DiscoveryPage page = FeatureScreens.open(DiscoveryPage.class, null);
        final ListView rows = (ListView) page.findViewById2(R.id.categoryList);
        // No reply is ever delivered in this test, so the single row can only come from the cached
        // string.
        assertTrue(FeatureScreens.await(() -> rows.getChildCount() == rows.getHeaderViewsCount() + 1));
        // The row shows the cached "name" value in tvName.
        assertEquals("礼包", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tvName)).getText().toString());
    }
}
