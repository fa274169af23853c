/*
 * Shows a three-tab web page: each tab is a BrowserTab inside a ViewPager, with radio buttons and
 * a sliding indicator line above. Tab URLs are the HTML base URL plus a fixed path, with the query
 * string of the load parameter appended. Tabs are created lazily through ensureTab when the pager
 * asks for a view or a tab is switched to. A Boolean tag on each radio button records that its
 * tab's URL has been loaded, so later switches don't reload it. Title events from the web views
 * update the header and tab labels, and game, account, follow and network changes are forwarded to
 * every live tab.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.browser.BrowserChromeClient;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class CategoryDetailPage extends BaseBrowserController implements ViewPager.OnPageChangeListener, View.OnClickListener,
                PageViewFactory {
    /**
     * The three arrays are parallel, indexed by tab position 0 to 2; unbuilt tabs stay null.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];
    private String[] tabUrls = new String[3];
    private View topIndicator;
    private ViewPager pager;

    /**
     * tabWidth is one third of the screen width, and indicatorOffset is the margin that centres
     * the line within a tab.
     */
    private int tabWidth;
    private int indicatorOffset;
    private Resources resources;
    private TextView titleView;
    private View navBar;
    /**
     * Updated by onPageSelected and used to pick which tab's title may change the header.
     */
    private int currentTab = 0;

    protected String baseUrl;

    public CategoryDetailPage(Context context) {
        super(context, R.layout.main_category_detail_page);
        Logger.debug("H5Page#CategoryDetailPage Constructors");

        resources = context.getResources();
        navBar = findViewById2(R.id.nav_bar);
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnMore).setOnClickListener(this);
        initIndicator();
        initPager();
        initServices();

        // buildTabUrls depends on baseUrl, so tab URLs can only be built after this line.
        baseUrl = PageRouter.getHtmlBaseUrl(context2);
    }

    @Override
    public void onLoadData(Object param) {
        super.onLoadData(param);
        Logger.debug("H5Page#CategoryDetailPage onShown");
        // Registered here and unregistered in onRelease, so title events are handled only between
        // load and release.
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        // Filled without a query first, so the tabs also have their pages when param is null.
        buildTabUrls(tabUrls, "");
        if (param != null) {
            String item = (String) param;
            // The query keeps its '?': "a/b.html?id=5" gives "?id=5", so tab 0 becomes baseUrl +
            // "/category/detail-1.html?id=5".
            int index = item.indexOf('?');
            String queryString = (index != -1 ? item.substring(index) : "");
            buildTabUrls(tabUrls, queryString);
            // Forced, so the current tab is created if needed and loads the new URL even if it was
            // loaded before.
            switchTab(currentTab, true);

            if (tabs[currentTab] != null) {
                tabs[currentTab].loadResolvedUrl(tabUrls[currentTab]);
                tabButtons[currentTab].setTag(Boolean.TRUE);
                tabButtons[currentTab].setChecked(true);
                pager.setCurrentItem(currentTab, true);
            }
            // Only positions 1 and 2 get extra set-up; position 0 is already shown by the steps
            // above, and other values are ignored.
            int position = AppUtils.getTabIndex((String) param);
            if (position > 0 && position < 3) {
                AppUtils.initBrowserTab(position, tabs, tabUrls, context2);
                AppUtils.switchViewPagerTab(position, pager, topIndicator, indicatorOffset, tabWidth, tabButtons);
            }
        }
    }

    /**
     * Every tab gets the same query string; subclasses may override this to use other paths.
     */
    protected void buildTabUrls(String[] tabUrls, String queryString) {

        tabUrls[0] = baseUrl + "/category/detail-1.html" + queryString;
        tabUrls[1] = baseUrl + "/category/detail-2.html" + queryString;
        tabUrls[2] = baseUrl + "/category/detail-3.html" + queryString;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

        // Each tab that was created and is still alive is detached from its parent before it is
        // destroyed.
        for (BrowserTab tab : tabs) {
            if (tab == null) {
                continue;
            }
            if (!tab.isDestroyed()) {
                ViewGroup parent = (ViewGroup) tab.getParent();
                if (parent != null) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    private void initServices() {
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);

        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);

        tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
    }

    private void initPager() {
        pager = (ViewPager) findViewById2(R.id.viewPager);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new ViewPagerAdapter(3, this));
    }

    /**
     * 初始化导航选中效果指示条
     */
    private void initIndicator() {
        topIndicator = findViewById2(R.id.topNavIndicator);
        updateIndicatorLayout();
    }

    private void updateIndicatorLayout() {
        // Example: a 1080 px screen gives tabWidth 360; with a 120 px line, indicatorOffset is
        // (360 - 120) / 2 = 120, and tab 1 puts the line at 120 + 360 = 480.
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 3;
        int lineWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topIndicator.getLayoutParams();
        params.width = lineWidth;
        indicatorOffset = (tabWidth - lineWidth) / 2;
        params.leftMargin = indicatorOffset + tabWidth * currentTab;
        topIndicator.requestLayout();
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            case WEBVIEW_EVENT_SET_TITLE:
                // obj2 is the sending web view; titles from tabs that are not shown are ignored.
                if (msg.obj2 == tabs[currentTab]) {
                    titleView.setText((String) msg.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                int index = 0;
                boolean found = false;
                // Finds which tab sent the event; events from an unknown view are dropped.
                for (int i = 0; i < 3; i++) {
                    if (msg.obj2 == tabs[i]) {
                        index = i;
                        found = true;
                    }
                }
                if (found) {
                    try {
                        JSONObject jsonOb = (JSONObject) msg.obj;
                        String text = jsonOb.getString("value");
                        boolean isExistIndex = jsonOb.has("index");
                        // A JSON index is 1-based, so 1 to 3 relabel buttons 0 to 2, and any other
                        // value is only logged. Without an index, the sender's own button is
                        // relabeled. A missing "value" throws, and that is logged.
                        if (isExistIndex) {
                            int tempIndex = jsonOb.getInt("index");
                            if ((tempIndex < 1 || tempIndex > 3)) {
                                Logger.warn("H5Page#CategoryDetailPage index is wrong!");
                            } else {
                                tabButtons[tempIndex - 1].setText(text);
                            }
                        } else {
                            tabButtons[index].setText(text);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topIndicator.getLayoutParams();
        // positionOffset runs from 0 to 1 during a swipe. When the line's width equals lineWidth,
        // width + 2 * offset is tabWidth, so the line reaches the next tab at 1; with 360/120/120,
        // position 0 at 0.5 gives 120 + 180 = 300.
        params.leftMargin = indicatorOffset + tabWidth * position + (int) ((topIndicator.getWidth() + indicatorOffset
                        * 2) * positionOffset);
        topIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int index) {
        // Records the new tab and tells the page in that tab that a tab switch happened.
        currentTab = index;
        JSBridgeRouter.fireEvent(tabs[index], "tab_switch", null);
        if (tabs[index] != null) {
            tabs[index].scrollTo(0, 4);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a swipe settles on a tab whose button isn't checked, the button is checked and the
        // tab's URL is loaded if it hasn't been loaded yet.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = pager.getCurrentItem();
            if (!tabButtons[index].isChecked()) {
                tabButtons[index].setChecked(true);
                switchTab(index, false);
            }
        }
    }

    private void switchTab(int index, boolean forceLoadUrl) {
        // A non-null tag means the tab already loaded its URL; without force, nothing is reloaded.
        if (!forceLoadUrl && tabButtons[index].getTag() != null) {
            return;
        }

        ensureTab(index);

        tabButtons[index].setTag(Boolean.TRUE);
        tabs[index].loadResolvedUrl(tabUrls[index]);
    }

    @Override
    public View createView(int index) {
        ensureTab(index);
        return tabs[index];
    }

    private void ensureTab(int index) {
        // Only tab 0 starts loading as soon as it is built; the other tabs wait for switchTab.
        if (tabs[index] == null) {
            tabs[index] = new BrowserTab(context2, new NavigationViewClient(), BrowserChromeClient.getInstance());
            if (index == 0) {
                tabButtons[0].setTag(Boolean.TRUE);
                tabs[0].loadResolvedUrl(tabUrls[0]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;

            case R.id.tvHeaderBarTitle:
                resetScroll();
                break;

            case R.id.rbButton0:
                // Tapping the button of the tab already shown forces a reload; tapping another
                // button loads it only on its first visit.
                switchTab(0, pager.getCurrentItem() == 0);
                pager.setCurrentItem(0, true);
                break;

            case R.id.rbButton1:
                switchTab(1, pager.getCurrentItem() == 1);
                pager.setCurrentItem(1, true);
                break;

            case R.id.rbButton2:
                switchTab(2, pager.getCurrentItem() == 2);
                pager.setCurrentItem(2, true);
                break;

            case R.id.btnMore:
                PopupManager.getInstance().show(context2, navBar);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSettingsChanged(String key) {
    }

    @Override
    public void notifyGameState(int state, String packageName, String reason, String params) {
        // Only tabs that exist and are not destroyed get the notification; the same filter is used
        // for network, follow and account changes.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.notifyPackageStateChanged(tab, state, packageName, reason, params);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        // The user agent is recomputed whenever the network changes and applied to every live tab.
        String ua = cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context2);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(ua);
            }
        }
    }

    @Override
    public void onFollowStateChanged(String message) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.notifyFollowStateChanged(tab, message);
            }
        }
    }

    @Override
    public void destroyWebView() {
    }

    @Override
    public void resetScroll() {
        // Scrolls the shown tab to the top; a tap on the header title calls this.
        int index = pager.getCurrentItem();
        scrollTop(tabs[index], false);
    }

    @Override
    public void onVisibilityChanged(boolean invisible) {
    }

    @Override
    public void onAccountStateChanged(String act, String reason) {
        // The account action string is passed on as the event name to each live tab.
        super.onAccountStateChanged(act, reason);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.fireEvent(tab, act, reason);
            }
        }
    }

}
