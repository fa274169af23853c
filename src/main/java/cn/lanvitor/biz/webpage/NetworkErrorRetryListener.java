/*
 * Click handler on the network error view. It reselects the tab that owns the failed WebView, then
 * removes the error view from that WebView.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.webkit.WebView;

class NetworkErrorRetryListener implements View.OnClickListener {
    final TabWebViewClient client; final WebView tab;

    NetworkErrorRetryListener(TabWebViewClient client, WebView tab) {
        this.client = client; this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tab index is the WebView's position in host.pages. Any exception during
            // reselection is swallowed, so the error view is still removed.
            client.host.selectTabIndex(client.host
                    .pages
                    .indexOfValue((ScrollAwareWebTab) tab));
        } catch (Exception ex) {
        }

        tab.removeAllViews();
    }
}
