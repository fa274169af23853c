/*
 * Hosts three web tabs in a swipeable pager under a header and a row of radio buttons, with a
 * sliding indicator beneath the buttons. The constructor measures the screen, binds the views and
 * builds default tab URLs; onLoadData or the first onShown may replace tab 0's URL. Each
 * BrowserTab is built lazily by createView, and only tab 0 loads there; the others load once
 * through loadTab, reached from a button click, a swipe settling, a PAGE_SWITCH_TAB message or
 * onShown. Page-wide notifications are forwarded to each tab that is built and not destroyed.
 */
package cn.lanvitor.biz.activitypage;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.browser.BrowserChromeClient;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.ui.CustomViewPager;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;

import org.json.JSONObject;

/**
 * 活动Tab页
 *
 */
public class MainPage extends BaseBrowserController implements View.OnClickListener, PageViewFactory, ViewPager.OnPageChangeListener {

    /** 顶部导航指示器容器，用于根据ViewPager的Scroll动画，调整容器中的左右View的宽度 */
    private View topNavIndicator;
    /** 顶部导航指示器左边的View，其宽度根据ViewPager的Scroll动画进行调整 */
    private View topNavIndicatorLeft;
    /** 顶部导航指示器右边的View，其宽度根据ViewPager的Scroll动画进行调整 */
    private View topNavIndicatorRight;
    private CustomViewPager viewPager;
    /**
     * Parallel arrays indexed 0 to 2: tabs holds each lazily built web view, tabButtons the radio
     * button for it and tabUrls the URL it loads. A button's tag becomes Boolean.TRUE once its tab
     * has started loading.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];
    private String[] tabUrls = new String[3];
    private TextView titleText;
    /**
     * Set by whichever of onLoadData or onShown first receives a String, so later data no longer
     * replaces tab 0's URL.
     */
    private boolean initialUrlSet = false;

    /** 手机屏幕宽度 */
    private int screenWidth;
    /** 单个Tab的宽度 */
    private int tabWidth;

    private Resources resources;

    public MainPage(Context context) {
        super(context, R.layout.act_main_page);

        Logger.debug("H5Page#ActPage Contractors");

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Each tab gets a third of the screen width by integer division; a 720-pixel screen gives
        // a tabWidth of 240.
        tabWidth = screenWidth / 3;
        resources = this.context.getResources();
        // The order matters: initIndicators, through resizeIndicator, and initTabButtons read
        // screenWidth, tabWidth and resources, so these are set first.
        initServices();
        initIndicators();
        initViewPager();
        initTabButtons();
        String baseUrl = PageRouter.getHtmlBaseUrl(this.context);
        // The default URLs are set last; createView and loadTab read them when a tab is built or
        // loaded.
        tabUrls[0] = baseUrl + "/activity/main.html";
        tabUrls[1] = baseUrl + "/activity/prizeExchange.html";
        tabUrls[2] = baseUrl + "/activity/scoreboard.html";

        StatisticsManager.getInstance().addStat("detail_activity`sjbhd``");
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Pushing the page hands its URL (with its query) here; onShown only runs on returning, so
        // the tabs' messages are registered here too (registering twice has no effect).
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.register(EventType.PAGE_SWITCH_TAB, this);
        // Example: data x/activity/main.html?id=5 becomes tab 0's URL, and ?id=5 is appended to
        // the default prizeExchange and scoreboard URLs. Data without a '?' leaves those two
        // unchanged, and non-String data or any String after the first is ignored here.
        if (data instanceof String && !initialUrlSet) {
            tabUrls[0] = (String) data;
            initialUrlSet = true;
            // The other tabs share its query (their activity), as the gift page's tabs do.
            int query = tabUrls[0].indexOf('?');
            if (query != -1) {
                tabUrls[1] += tabUrls[0].substring(query);
                tabUrls[2] += tabUrls[0].substring(query);
            }
        }
    }

    private void initServices() {
        // Taps on the back button, the search button and the title all go to onClick.
        titleText = (TextView)findViewById2(R.id.tvHeaderBarTitle);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        titleText.setOnClickListener(this);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debug("H5Page#ActPage onHidden");

        // This unregisters the same three events that onLoadData and onShown register, so these
        // messages are handled only while the page is shown.
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.unregister(EventType.PAGE_SWITCH_TAB, this);

        // Tab 0's page is told it is no longer visible.
        onVisibilityChanged(false);
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);

        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.register(EventType.PAGE_SWITCH_TAB, this);

        Logger.debug("H5Page#ActPage onShown");
        // Only String data is acted on; for other data neither the tab switch nor the visibility
        // notice happens.
        if (data != null && data instanceof String) {
            if (!initialUrlSet) {
                tabUrls[0] = (String)data;
                initialUrlSet = true;
            }

            // Only an index of 1 or 2 causes a switch here; 0 or an out-of-range value leaves the
            // current tab as it is.
            int index = AppUtils.getTabIndex((String)data);
            if (index > 0 && index < 3) {
                AppUtils.initBrowserTab(index, tabs, tabUrls, context);

                // An already checked tab is not highlighted, moved to or loaded again.
                if (!tabButtons[index].isChecked()) {
                    tabButtons[index].setChecked(true);
                    tabButtons[index].setTextColor(resources.getColor(R.color.tab_orange_act));
                    tabButtons[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);
                    resizeIndicator(index);
                    viewPager.setCurrentItem(index, true);
                    loadTab(index);
                }
            }
            onVisibilityChanged(true);
            // Focus goes to the resolved tab if it has been built; here index 0 also qualifies.
            if (index >= 0 && index < 3 && tabs[index] != null) {
                tabs[index].requestFocus();
            }
        }
    }

    private void initTabButtons() {
        tabButtons[0] = (RadioButton)findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton)findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (RadioButton)findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);

        // Tab 0 starts highlighted, matching the indicator that initIndicators places under it.
        tabButtons[0].setTextColor(resources.getColor(R.color.tab_orange_act));
        tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager)findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter asks createView for each of the three pages.
        viewPager.setAdapter(new ViewPagerAdapter(3, this));
    }

    private void initIndicators() {
        topNavIndicator = findViewById2(R.id.topNavIndicator);
        topNavIndicatorLeft = findViewById2(R.id.topNavIndicatorLeft);
        topNavIndicatorRight = findViewById2(R.id.topNavIndicatorRight);

        resizeIndicator(0);// 默认第一个Tab选中时，调整指示器的左、右View的宽度
    }

    /**
     * 根据Tab索引调整指示器的宽度
     */
    private void resizeIndicator(int tabIndex) {
        // 指示器的实际宽度
        int indicatorRealWidth =
            resources.getDimensionPixelOffset(R.dimen.nav_indicator_width_3_tab_item_720);
        // margin centres the indicator within one tab. Example: tabWidth 240 and an indicator 80
        // wide give a margin of 80; for tabIndex 1 the left view is 80 + 240 = 320 wide and, on a
        // 720-pixel screen, the right view is 720 - 320 - 80 = 320, placing the indicator under
        // the middle button.
        int margin = (tabWidth - indicatorRealWidth) / 2;
        ViewGroup.MarginLayoutParams indicatorLeftLayoutParams =
            (ViewGroup.MarginLayoutParams)topNavIndicatorLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams indicatorRightLayoutParams =
            (ViewGroup.MarginLayoutParams)topNavIndicatorRight.getLayoutParams();
        indicatorLeftLayoutParams.width = margin + tabWidth * tabIndex;
        indicatorRightLayoutParams.width = screenWidth - indicatorLeftLayoutParams.width - indicatorRealWidth;
        // Only the layout params changed, so the container must be laid out again.
        topNavIndicator.requestLayout();
    }

    @Override
    public void onTouchScrollChanged(boolean isScrolledToLeft, WebView webView) {
        // 解决左右滑动的事件冲突问题
        if (viewPager != null) {
            // Paging is enabled exactly while isScrolledToLeft is true and disabled otherwise.
            viewPager.setEnablePagingForViewPager(isScrolledToLeft);
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!cn.lanvitor.lib.task.TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Only tab 0's title is shown in the header; titles from the other tabs are
                // ignored.
                if (msg.obj2 == tabs[0]) {
                    titleText.setText((String)msg.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                int index = 0;
                boolean isValid = false;
                // Finds the sending tab by identity; a sender that is none of the three tabs is
                // dropped.
                for (int i = 0; i < 3; i ++) {
                    if (msg.obj2 == tabs[i]) {
                        index = i;
                        isValid = true;
                    }
                }
                if (isValid) {
                    try {
                        JSONObject data = (JSONObject)msg.obj;
                        String title = data.getString("value");
                        // The JSON index is 1-based and may name any tab, so index 3 sets
                        // tabButtons[2]; without it, the sender's own button is retitled. A
                        // missing value key or a payload that is not a JSONObject throws, and the
                        // exception is logged.
                        if (data.has("index")) {
                            int tabNumber = data.getInt("index");
                            if (tabNumber < 1 || tabNumber > 3) {
                                Logger.warn("H5Page#ActPage index is wrong!");
                            } else {
                                tabButtons[tabNumber - 1].setText(title);
                            }
                        } else {
                            tabButtons[index].setText(title);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;

            case PAGE_SWITCH_TAB:
                try {
                    int mIndex = AppUtils.getSwitchIndex(msg);
                    // A value of -1 means there is no tab to switch to. The pager builds the tab
                    // it moves to, so it moves before the tab loads (as the tab buttons do).
                    if (-1 != mIndex) {
                        viewPager.setCurrentItem(mIndex, true);
                        loadTab(mIndex);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 指示器的实际宽度
        int indicatorRealWidth =
            resources.getDimensionPixelOffset(R.dimen.nav_indicator_width_3_tab_item_720);
        int margin = (tabWidth - indicatorRealWidth) / 2;
        ViewGroup.MarginLayoutParams indicatorLeftLayoutParams =
            (ViewGroup.MarginLayoutParams)topNavIndicatorLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams indicatorRightLayoutParams =
            (ViewGroup.MarginLayoutParams)topNavIndicatorRight.getLayoutParams();
        // The left view grows by the scrolled fraction of one tab, since margin * 2 +
        // indicatorRealWidth equals tabWidth up to rounding. Example with tabWidth 240, margin 80,
        // indicator 80 and screen 720: position 0 at offset 0.5 gives a left width of 80 + 120 =
        // 200 and a right width of 720 - 280 = 440. At offset 0 this matches resizeIndicator.
        indicatorLeftLayoutParams.width =
            margin + (tabWidth * position + (int)((margin * 2 + indicatorRealWidth) * positionOffset));
        indicatorRightLayoutParams.width =
            screenWidth - (indicatorLeftLayoutParams.width + indicatorRealWidth);
        topNavIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Every button is reset to white text and transparent drawables before the selected one is
        // highlighted, so exactly one looks active.
        for (RadioButton tabButton : tabButtons) {
            tabButton.setTextColor(resources.getColor(R.color.white));
            tabButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_transparent, 0, R.drawable.act_tab_transparent, 0);
        }
        tabButtons[position].setTextColor(resources.getColor(R.color.tab_orange_act));
        tabButtons[position].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);

        // Each tab position records its own statistics key.
        if (position == 0) {
            StatisticsManager.getInstance().addStat("tab_activity`hdzy``");
        }
        else if (1 == position) {
            StatisticsManager.getInstance().addStat("tab_activity`jjdh``");
        }
        else if (2 == position) {
            StatisticsManager.getInstance().addStat("tab_activity`jjb``");
        }

        // The selected tab's page is told of the switch and then gets focus.
        JSBridgeRouter.fireEvent(tabs[position], "tab_switch", null);
        tabs[position].requestFocus();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // The parameter holds the pager's scroll state. When a swipe settles, the button of the
        // page now shown is checked, because swiping does not click it, and its tab is loaded.
        if (position == ViewPager.SCROLL_STATE_IDLE) {
            int currentTab = viewPager.getCurrentItem();
            if (!tabButtons[currentTab].isChecked()) {
                tabButtons[currentTab].setChecked(true);

                loadTab(currentTab);
            }
        }
    }

    private void loadTab(int tabIndex) {
        // The tag is set before loading, so each tab's URL is loaded through here at most once;
        // tabs[tabIndex] must already exist.
        if (tabButtons[tabIndex].getTag() == null) {
            tabButtons[tabIndex].setTag(Boolean.TRUE);
            tabs[tabIndex].loadResolvedUrl(tabUrls[tabIndex]);
        }
    }

    @Override
    public View createView(int index) {
        // A tab is built once and returned again on later calls. Only tab 0 loads on creation, and
        // its button's tag is set so that loadTab does not load it a second time; tabs 1 and 2
        // wait for loadTab.
        if (tabs[index] == null) {
            tabs[index]  = new BrowserTab(context, new NavigationViewClient(), BrowserChromeClient.getInstance());
            if (index == 0) {
                tabButtons[index].setTag(Boolean.TRUE);
                tabs[index].loadResolvedUrl(tabUrls[index]);
            }
        }
        return tabs[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // Both this and handleBackPressed post POP_PAGE with 3 as the last argument; the
                // header passes null as the other argument, while the back key passes 2.
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;

            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls the current tab back to the top.
                resetScroll();
                break;

            case R.id.btnSearch:
                PageRouter.openSearchPage();
                break;

            case R.id.rbButton0:
                viewPager.setCurrentItem(0, true);
                loadTab(0);
                break;

            case R.id.rbButton1:
                viewPager.setCurrentItem(1, true);
                loadTab(1);
                break;

            case R.id.rbButton2:
                viewPager.setCurrentItem(2, true);
                loadTab(2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSettingsChanged(String properties) {
        // Null (unbuilt) and destroyed tabs are skipped; the same filter guards the game-state,
        // network and account broadcasts below.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.notifyConfigChanged(tab, properties);
            }
        }
    }

    @Override
    public void notifyGameState(int gameCode, String packageName,
                                String versionName, String version) {
        for (BrowserTab tab : tabs) {
            if (tab!= null && !tab.isDestroyed()) {
                JSBridgeRouter.notifyPackageStateChanged(
                    tab, gameCode, packageName, versionName, version);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState networkState) {
        // The user-agent string is read once and applied to each live tab.
        String customUASettings = cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context);
        for (BrowserTab tab : tabs) {
            if (tab!= null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(customUASettings);
            }
        }
    }

    @Override
    public void destroyWebView() {
        for (BrowserTab tab : tabs) {
            if (tab!= null) {
                // Each built tab is detached from its parent before it is destroyed.
                ViewGroup parent = (ViewGroup)tab.getParent();
                if (parent != null) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    @Override
    public void resetScroll() {
        // Acts on the tab of the pager's current page.
        int index = viewPager.getCurrentItem();
        scrollTop(tabs[index], false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only tab 0 receives visibility changes.
        JSBridgeRouter.notifyVisibilityChanged(tabs[0], visible);
    }

    @Override
    public void onAccountStateChanged(String eventName, String extra) {
        // The base class handles the event first, then each live tab's page receives it under the
        // same event name.
        super.onAccountStateChanged(eventName, extra);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.fireEvent(tab, eventName, extra);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning true reports the back press as handled.
        eventBus.postWithArg(EventType.POP_PAGE, 2, 3);
        return true;
    }
}
