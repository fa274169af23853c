/*
 * Keeps search navigation inside the tab: each URL is first mapped by the application's URL
 * mapper, and any mapped URL containing search is loaded directly into the view, which must be a
 * BrowserTab. Other URLs go to the default handling in their mapped form.
 */
package cn.lanvitor.biz.search;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.NavigationViewClient;

class SearchResultWebClient extends NavigationViewClient
{

    final SearchResultPage owner;

    SearchResultWebClient(SearchResultPage searchResultPage)
    {
        super();
        owner = searchResultPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        s = owner.app.getUrlMapper().mapUrl(s);
        if (s.contains("search"))
        {
            ((BrowserTab)webview).loadResolvedUrl(s);
            return true;
        } else
        {
            return super.shouldOverrideUrlLoading(webview, s);
        }
    }
}
