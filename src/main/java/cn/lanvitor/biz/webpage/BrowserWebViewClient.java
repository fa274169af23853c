/*
 * Routes link taps and page loads for a WebViewPage. URLs that UrlDirectManager accepts are taken
 * away from the WebView, and anchor taps are reloaded through the page's browser tab with the
 * page's params. Load start, finish and error update the page's loading, history and network-error
 * state. Each finished page stores its original URL as the Referer in page.params, which the next
 * anchor tap sends.
 */
package cn.lanvitor.biz.webpage;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.BrowserViewClient;
import cn.lanvitor.biz.download.UrlDirectManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.debug.Logger;

/**
 * Default client for handling each loading url.
 */
class BrowserWebViewClient extends BrowserViewClient {

    final WebViewPage page;

    BrowserWebViewClient(WebViewPage wvpage) {
        super();
        page = wvpage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the URL itself; false, including when
        // there is no hit-test result, lets it go ahead.
        boolean result = false;
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        if (hitTestResult != null) {
            int type = hitTestResult.getType();
            boolean served = BrowserTab.canHandleUrlDirection(view) && UrlDirectManager.handleUrl(url, view.getUrl());
            if (served) {
                result = true;
            } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                page.browserTab.loadUrlWithParams(url, page.params);
                StatisticsManager.getInstance().addStat("browser", null, null, null);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.debug("H5Page#ForumPage onReceivedError errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
        page.loadFailed = true;
        page.updateNetworkView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only the first finished load after resumed was false clears history, so Back cannot
        // reach pages shown before it.
        if (!page.resumed) {
            page.resumed = true;
            view.clearHistory();
        }
        page.params.clear();
        String orgUrl = view.getOriginalUrl();
        if (orgUrl != null) {
            page.params.put("Referer", orgUrl);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        page.setLoading(true);
        // Below Honeycomb the redirect check also runs here, and the load is stopped when
        // UrlDirectManager handles the URL.
        boolean lessThanHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        boolean handled = lessThanHoneycomb
                && BrowserTab.canHandleUrlDirection(view)
                && UrlDirectManager.handleUrl(url, view.getUrl());
        if (handled) {
            view.stopLoading();
        }
    }

}
