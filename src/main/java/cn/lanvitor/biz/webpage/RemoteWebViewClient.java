package cn.lanvitor.biz.webpage;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.module.debug.Logger;

/**
 * Links web view load events to RemotePage's view switching: a started page shows the loading
 * view, and an error or a finished load lets refreshNetState choose between content and error
 * notice.
 */
class RemoteWebViewClient extends NavigationViewClient {
    final RemotePage page;

    RemoteWebViewClient(RemotePage remotePage) {
        page = remotePage;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.error(
                "H5Page#RemotePage onReceivedError errorCode:" + errorCode + ",description:" + description
                        + ",failingUrl:" + failingUrl);
        // The flag must be set before refreshNetState so the error notice is chosen even when the
        // network is available.
        page.loadFailed = true;
        page.refreshNetState();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        page.refreshNetState();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each new load hides both the error notice and the content until it finishes or fails.
        page.netErrorView.setVisibility(View.GONE);
        page.loadingView.setVisibility(View.VISIBLE);
        page.browserTab.setVisibility(View.GONE);
    }
}
