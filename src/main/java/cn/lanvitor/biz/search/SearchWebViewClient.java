/*
 * Routes link loads in the search web view. Each URL is first mapped through the app's URL mapper.
 * Mapped URLs containing "search" load in place through the BrowserTab, and the rest go to the
 * base navigation client.
 */
package cn.lanvitor.biz.search;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.NavigationViewClient;

class SearchWebViewClient extends NavigationViewClient {
  final SearchViewPage page;

  SearchWebViewClient(SearchViewPage page) {
    this.page = page;
  }

  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    String resolvedUrl = this.page.app.getUrlMapper().mapUrl(url);
    boolean handled;
    // This branch casts the view, so the view must be a BrowserTab; returning true tells the
    // WebView the load was handled here.
    if (resolvedUrl.contains("search")) {
      ((BrowserTab) view).loadResolvedUrl(resolvedUrl);
      handled = true;
    } else {
      handled = super.shouldOverrideUrlLoading(view, resolvedUrl);
    }

    return handled;
  }
}
