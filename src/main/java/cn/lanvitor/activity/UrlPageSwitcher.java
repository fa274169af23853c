/*
 * Waits half a second, then posts a SWITCH_PAGE event on the activity's event manager. The event
 * carries a Pair of a page id and the URL, and the page is fullscreen remote, remote or forum
 * depending on the URL.
 */
package cn.lanvitor.activity;

import org.json.JSONObject;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

class UrlPageSwitcher implements Runnable{

    final MainActivity activity;
    final String url;

    UrlPageSwitcher(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }


    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        JSONObject param = AppUtils.parseQueryParams(url, true);
        // This is a plain substring test on the raw URL, checked before the parsed params, so it
        // wins even when parsing returns null.
        if (url.contains("pageType=fullscreen")) {
            activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_FULLSCREEN_REMOTE, url), 3);
        } else if (param != null && param.has("pageType") && "remote".equals(param.optString("pageType"))) {
            activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_REMOTE, url), 3);
        } else {
            // This is the fallback for every other URL, including one whose params parse to null.
            activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_FORUM, url), 3);
        }
    }
}
