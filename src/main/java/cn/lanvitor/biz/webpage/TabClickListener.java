/*
 * Switches the game detail page to the tab whose button was clicked. The button's tag is mapped to
 * a page index by the host, and the matching ScrollAwareWebTab is created on first use and stored
 * in host.pages. Its URL is then loaded, the selection moves to the new button, the click is
 * reported and the ViewPager scrolls to that page.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.webkit.WebSettings;

class TabClickListener implements View.OnClickListener {
    final TabBar tabBar;

    TabClickListener(TabBar tabBar) {
        this.tabBar = tabBar;
    }

    @Override
    public void onClick(View v) {
        int toTab = v.getId();

        View prevTab = (View) tabBar.tabViews.get(
                tabBar.currentTab);
        String hostSection = (String) v.getTag();
        int webPageId = tabBar.host.findTabIndex(hostSection);

        ScrollAwareWebTab hostPage =
                (ScrollAwareWebTab) tabBar.host.pages.get(webPageId);

        // A newly created tab gets a wide viewport, zoom support and no cache.
        if (hostPage == null) {
            hostPage = new ScrollAwareWebTab(tabBar.host, tabBar.context);
            hostPage.setWebViewClient(new TabWebViewClient(tabBar.host));

            WebSettings browserSettings = hostPage.getSettings();

            browserSettings.setUseWideViewPort(true); browserSettings.setSupportZoom(true);
            browserSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            tabBar.host.pages.put(webPageId, hostPage);
        }

        if (prevTab != null) {
            // Clicking the current tab again allows loading once more and reloads its URL, then
            // returns without reporting the click or moving the pager.
            if (prevTab.getId() == toTab) {
                hostPage.setLoadAllowed(true);
                hostPage.loadResolvedUrl(tabBar.host.tabController.getTabUrl(webPageId));

                return;
            }

            prevTab.setSelected(false);
        }


        WebSettings browserSettings = hostPage.getSettings();
        // The zq_database section has JavaScript turned off before its page loads.
        if (hostSection.equals("zq_database")) {
            browserSettings.setJavaScriptEnabled(false);
        }
        // For a tab that has already loaded, ScrollAwareWebTab ignores this call, so switching
        // back keeps the page as it was.
        hostPage.loadResolvedUrl(tabBar.host.tabController.getTabUrl(webPageId));
        v.setSelected(true);

        tabBar.currentTab = webPageId;
        tabBar.host.reportTabClick(hostSection);

        tabBar.viewPager.setCurrentItem(tabBar.currentTab, true);
    }
}
