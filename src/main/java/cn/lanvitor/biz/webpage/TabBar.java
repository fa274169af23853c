/*
 * Keeps the tab buttons of the game detail page and the URL behind each one, and sends tab
 * selection to TabClickListener. addTab shows and labels one of the host's buttons, then stores
 * the button and its URL under the next sequential index. The ViewPager adapter is notified after
 * every added tab. All selection goes through performTabClick, which hides the keyboard before
 * clicking.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

class TabBar {
    final GameDetailNativePage host;

    Context context; private RelativeLayout tabContainer;
    ViewPager viewPager; private int tabCount;

    /**
     * tabViews and tabUrls share their keys, which follow the order of addTab calls starting at 0,
     * not the host button index.
     */
    SparseArray tabViews;
    private SparseArray tabUrls; int currentTab;

    private View.OnClickListener tabClickListener;

    public TabBar(GameDetailNativePage host, Context tabContainer) {
        this.host = host;

        this.context = null; this.tabContainer = null;
        this.viewPager = null; this.tabCount = 0;

        this.tabViews = new SparseArray();
        this.tabUrls = new SparseArray();
        this.currentTab = 0;

        this.tabClickListener = new TabClickListener(this);
        this.context = tabContainer;
    }

    public void selectTabByTag(String tabTag) {
        for (int tabIndex = 0; tabIndex < tabViews.size(); ++tabIndex) {
            // Every button whose tag matches is clicked, so duplicate tags cause several
            // selections; a tag with no match does nothing.
            if (tabTag.equals(((View) tabViews.valueAt(tabIndex)).getTag())) {
                performTabClick(tabViews.keyAt(tabIndex));
            }
        }
    }

    public void selectTab(int tabIndex) {
        // Skips the click when the index is already current, because clicking the current tab
        // makes TabClickListener reload it.
        if (tabIndex != currentTab) {
            performTabClick(tabIndex);
        }
    }

    public void performTabClick(int tabId) {
        View hostTabItem = (View) tabViews.get(tabId);

        // An index with no stored button is ignored, and the keyboard stays as it is.
        if (hostTabItem != null) {
            host.hideKeyboard();
            tabClickListener.onClick(hostTabItem);
        }
    }

    public void addTab(int hostTabId, String tag, String tabTitle, String tabUrl) {
        host.tabButtons[hostTabId].setVisibility(View.VISIBLE);
        host.tabButtons[hostTabId].setText(tabTitle);

        // Only the first tab added starts out selected.
        if (tabCount == 0) {
            host.tabButtons[hostTabId].setSelected(true);
        }

        host.tabButtons[hostTabId].setTag(tag);

        tabUrls.put(tabCount, tabUrl);
        tabViews.put(tabCount++, host.tabButtons[hostTabId]);

        notifyTabsChanged();
    }

    public void notifyTabsChanged() {
        if (viewPager != null) {
            PagerAdapter baseAdaptor =
                    viewPager.getAdapter();

            if (baseAdaptor != null) {
                baseAdaptor.notifyDataSetChanged();
            }
        }
    }

    public String getTabUrl(int tabId) {
        // An index with no stored URL falls back to a fixed default address.
        return (String) tabUrls.get(tabId, "http://games.example");
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTabContainer(RelativeLayout viewParent) {
        this.tabContainer = viewParent;
    }

    public int getTabCount() {
        return tabUrls.size();
    }
}
