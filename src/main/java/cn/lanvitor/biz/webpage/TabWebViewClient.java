/*
 * WebView client for the detail page tabs. Every link is sent to the forum page instead of loading
 * in the tab. A load error replaces the page with an inflated network error view, and clicking
 * that view reselects the tab.
 */
package cn.lanvitor.biz.webpage;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.browser.BrowserViewClient;
import cn.lanvitor.biz.util.AppUtils;

class TabWebViewClient extends BrowserViewClient {
    final GameDetailNativePage host;

    TabWebViewClient(GameDetailNativePage host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from navigating on its own.
        AppUtils.switchToPage("forum", null, url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // The page is blanked first, so the failed content is cleared before the error view is
        // laid over it.
        view.loadUrl("about:blank");

        View errorView = LayoutInflater.from(host.context).inflate(R.layout.network_error, null);
        view.addView(errorView);

        // The cast holds because WebView extends AbsoluteLayout, so the view it adds gets
        // AbsoluteLayout params.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) errorView.getLayoutParams();
        // The offset is a quarter of the free space: an 800 px wide WebView and a 400 px wide
        // error view give x = 100.
        layoutParams.x = (view.getWidth() - errorView.getWidth()) / 4;
        layoutParams.y = (view.getHeight() - errorView.getHeight()) / 4;

        view.updateViewLayout(errorView, layoutParams);

        errorView.setOnClickListener(new NetworkErrorRetryListener(this, view));
    }
}
