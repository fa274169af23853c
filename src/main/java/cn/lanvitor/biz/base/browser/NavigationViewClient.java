/*
 * Routes link clicks in navigation pages to app pages instead of loading them in the same view.
 * shouldOverrideUrlLoading maps file URLs through the url resolver, then tests the URL against a
 * fixed order of rules. Most branches post a SWITCH_PAGE event carrying a page id and the URL, and
 * every branch returns true, so any load in this view is an explicit loadUrl call. Before
 * Honeycomb, onPageStarted also offers each started page to UrlDirectManager and stops the load
 * when it takes the URL.
 */
package cn.lanvitor.biz.base.browser;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.download.UrlDirectManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

public class NavigationViewClient extends BrowserViewClient {
    private MessagePump pageRouter;
    private BrowserUrlResolver urlResolver;
    private NineGameClientApplication app;

    public NavigationViewClient() {
        super();
        this.pageRouter = NineGameClientApplication.getInstance().getEventBus();
        this.urlResolver = NineGameClientApplication.getInstance().getUrlMapper();
        this.app = NineGameClientApplication.getInstance();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file")) {
            url = urlResolver.mapUrl(url);
        }

        // Requesting the page that is already shown reloads it in place instead of opening a new
        // page.
        if (view != null && view.getUrl() != null && view.getUrl().equals(url)) {
            view.loadUrl(url);
            return true;
        } else if (url.contains("game_detail")) {
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_GAME_DETAIL, url), 3);
            return true;
        } else if (url.contains("category_detail")) {
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_CATEGORY_DETAIL, url), 3);
            return true;
        } else if (url.contains("collection_crack")) {
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_KEYWORDS_DETAIL, url), 3);
            return true;
        } else if (url.startsWith("http")) {
        	// canHandleUrlDirection is false for a null view, so the short-circuit keeps
        	// view.getUrl() from being called on null.
        	if (BrowserTab.canHandleUrlDirection(view) && UrlDirectManager.handleUrl(url, view.getUrl())) {
        		return true;
        	}
        	
            // Example: an http URL whose target query parameter is self loads in the current view.
            // Any other http URL, or a null view, opens the forum page.
            if (StringUtils.isEqual("self", JsonUtils.getString(AppUtils.parseQueryParams(url, true), "target"))
                    && view != null) {
                view.loadUrl(url);
                return true;
            } else {
                pageRouter.postWithArg(EventType.SWITCH_PAGE,
                        new Pair(PageId.PAGE_ID_FORUM, url), 3);
                return true;
            }
        } else if (url.contains("game_article")) {
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, url), 3);
            return true;
        } else if (url.contains("game_event")) {
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_GAME_CALENDAR_PAGE, url), 3);
            return true;
        } else {
            // Everything else, including non-http URLs with none of the keywords above, opens the
            // special page.
            pageRouter.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_SPECIAL, url), 3);
            return true;
        }
    }

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		// before Honeycomb, stop loading urls that the url direction handler took over
        boolean handled = false;
        // Example: on API 10 a started URL that UrlDirectManager handles is stopped; on API 11 or
        // later this method only calls super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (BrowserTab.canHandleUrlDirection(view) 
            		&& UrlDirectManager.handleUrl(url, view.getUrl())) {
            	handled = true;
            }
        }

        if (handled) {
        	view.stopLoading();
        }
	}
}
