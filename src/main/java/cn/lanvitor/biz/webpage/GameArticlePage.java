/*
 * Presents three tabs of web article lists, each a BrowserTab inside a CustomViewPager that is
 * created only when the pager or a tab selection needs it. onLoadData runs after construction. It
 * parses the incoming URL's query for the starting tab and game, builds the three tab URLs from
 * baseUrl plus that query, and loads the chosen tab. Radio buttons, swipes and PAGE_SWITCH_TAB
 * events all go through selectTab and setCurrentItem, and the indicator follows the pager.
 * Event-bus messages from the tabs set titles, tab names, and share and favorite data that the
 * more menu later uses through this page's callbacks.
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
import cn.lanvitor.biz.base.ui.CustomViewPager;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.biz.favorite.FavoriteUtil;
import cn.lanvitor.biz.menu.FavoriteCallback;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.menu.ShareCallback;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class GameArticlePage extends BaseBrowserController implements
        ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, ShareCallback, FavoriteCallback, WebEventReceiver {

    protected String baseUrl;
    private Resources resources;
    private TextView titleView;
    private View navBar;

    /**
     * Index i of tabs, tabButtons and tabUrls refers to the same tab; tabs stay null until
     * ensureTabCreated fills them.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];

    private View indicatorView;
    private int tabWidth;
    /**
     * Left margin that centers the indicator inside one tab cell; updateIndicatorPosition sets it.
     */
    private int indicatorOffset;
    private String[] tabUrls = new String[3];
    private CustomViewPager viewPager;

    /**
     * Index of the selected page; onPageSelected updates it, and title handling and the initial
     * indicator position read it.
     */
    private int currentTab = 0;
    private boolean firstSwitch = true;
    private GameDetailShareMenu moreMenu;

    private ShareParams shareInfo;
    private ListItem favoriteInfo;
    private boolean favorited;
    private String gameId="";
    /**
     * Query string of the URL given to onLoadData, appended to every tab URL.
     */
    private String query;

    public GameArticlePage(Context context) {
        super(context, R.layout.game_article_page);
        // This event is registered once at construction; onRelease unregisters it together with
        // the five registered in onLoadData.
        eventBus.register(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        resources = context.getResources();
        navBar = findViewById2(R.id.nav_bar);

        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnMore).setOnClickListener(this);

        moreMenu = new GameDetailShareMenu();
        // set indicator
        initIndicator();
        initViewPager();

        bindTabButtons();

        // fillTabUrls reads baseUrl, so it must be set before onLoadData runs.
        baseUrl = PageRouter.getHtmlBaseUrl(context2);
    }

    @Override
    public void onLoadData(Object param) {
        super.onLoadData(param);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.register(EventType.PAGE_SWITCH_TAB, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);

        fillTabUrls(tabUrls);
        titleView.setText(R.string.article_activity);
        if( null != param) {
            // param must be a String URL; any other non-null type fails this cast.
            String url = (String) param;
            Logger.debug("GameArticlePage# url=" + url);
            JSONObject jsonObject = AppUtils.parseQueryParams(url,false);
            query = AppUtils.extractQueryString(url);
            // tabIndex in the query is 1-based: 1..3 map to pages 0..2. A missing or other value
            // (optInt returns 0) keeps the current tab; for example "tabIndex=3" selects page 2.
            int tabIndex = jsonObject.optInt("tabIndex");
            this.gameId = jsonObject.optString("gameId");
            if(tabIndex == 1){
                this.currentTab = 0;
            }else if(tabIndex == 2){
                this.currentTab = 1;
            }else if(tabIndex == 3){
                this.currentTab = 2;
            }

            // Rebuilt here because query now holds this URL's query string.
            fillTabUrls(tabUrls);
            // Pager, radio button, indicator and forced load all use the same index, so they agree
            // before any swipe.
            viewPager.setCurrentItem(this.currentTab, true);
            tabButtons[currentTab].setChecked(true);

            // update indicatorView view
            moveIndicator(this.currentTab);

            // lazy initialize
            selectTab(this.currentTab, true);

        }

    }

    protected void fillTabUrls(String[] tabUrls) {
        // Each URL is baseUrl, a list path, "?" and the stored query; with baseUrl B and query
        // "gameId=7", tab 0 gets B + "/article/list-news.html?gameId=7". Subclasses may override
        // this.
        tabUrls[0] = baseUrl + "/article/list-news.html?"+query;
        tabUrls[1] = baseUrl + "/article/list-activity.html?"+query;
        tabUrls[2] = baseUrl + "/article/list-broke.html?"+query;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.unregister(EventType.PAGE_SWITCH_TAB, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
        eventBus.unregister(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);

        // Each live tab is detached from its parent before destroy; tabs never created or already
        // destroyed are skipped.
        for (BrowserTab tab : tabs) {
            if (null != tab && !tab.isDestroyed()) {
                ViewGroup parent = (ViewGroup) tab.getParent();
                if (null != parent) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    private void bindTabButtons() {
        // Ids rbButton0..2 map to indices 0..2, matching the cases in onClick.
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);

        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);

        tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
    }

    // init viewPager
    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter asks this page, as PageViewFactory, for each of the 3 pages through
        // createView.
        viewPager.setAdapter(new ViewPagerAdapter(3, this));
    }

    private void initIndicator() {
        indicatorView = findViewById2(R.id.topNavIndicator);
        updateIndicatorPosition();
    }

    private void updateIndicatorPosition() {
        int displayWidth = context2.getResources().getDisplayMetrics().widthPixels;
        // Tab cells are one third of the screen width, and the indicator is centered in one.
        // Example: a 1080 px screen gives tabWidth 360, an indicator dimension of 120 gives offset
        // 120, and tab 1 puts the indicator at 120 + 360 = 480.
        tabWidth = displayWidth / 3;
        int width = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView
                .getLayoutParams();
        params.width = width;
        indicatorOffset = (tabWidth - width) / 2;
        int maskLeft = tabWidth * currentTab;
        params.leftMargin = indicatorOffset + maskLeft;
        indicatorView.requestLayout();
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            case WEBVIEW_EVENT_SET_TITLE:
                BrowserTab tab = tabs[currentTab];
                // Only a title sent by the visible tab (msg.obj2) replaces the header title;
                // others are ignored.
                if (msg.obj2 == tab) {
                    String title = (String) msg.obj;
                    titleView.setText(title);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE: {
                // -1 when the sender is none of the tabs, and then nothing is renamed.
                int index = findTabIndex(msg);
                if (index >= 0) {
                    try {
                        JSONObject tabTitleJson = (JSONObject) msg.obj;
                        // getString throws when "value" is missing; the catch below logs it and
                        // the button text stays as it was.
                        String tabName = tabTitleJson.getString("value");

                        // A switch index in the message is read as 1-based, e.g. 2 renames
                        // tabButtons[1]; without one, the sending tab's own button is renamed.
                        int switchIndex = AppUtils.getSwitchIndex(msg);
                        if (-1 != switchIndex) {
                            tabButtons[switchIndex - 1].setText(tabName);
                        } else {
                            tabButtons[index].setText(tabName);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
            break;
            case PAGE_SWITCH_TAB:
                try {
                    // A switch index other than -1 is used directly as the page index. The tab is
                    // reloaded when it is already the visible page, and otherwise loaded only if
                    // it was never loaded.
                    int switchIndex = AppUtils.getSwitchIndex(msg);
                    if (-1 != switchIndex) {
                        int currentTab = viewPager.getCurrentItem();
                        selectTab(switchIndex, currentTab == switchIndex);
                        viewPager.setCurrentItem(switchIndex, true);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            case WEBVIEW_EVENT_SET_SHARE_INFO:
                shareInfo = (ShareParams) msg.obj;
                // Sets this page as the more menu's share callback once share info has arrived.
                moreMenu.shareAction = this;
                break;

            case WEBVIEW_EVENT_SET_FAVORITE_INFO:
                try {
                    favoriteInfo = (ListItem) msg.obj;
                    moreMenu.favoriteAction = this;
                    // Favorite state is keyed by the item's iconUrl; a null item throws here and
                    // is logged as a warning.
                    favorited = FavoriteUtil.isFavorite(favoriteInfo.iconUrl);
                } catch (Exception e) {
                    Logger.warn(e);
                }
                break;
            // Registered in the constructor but needs no action; handling it here keeps it from
            // reaching the superclass handler.
            case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
                break;
            default:
                // Message types not listed above go to BaseBrowserController.
                super.handleMessage(msg);
        }
    }

    private int findTabIndex(Message2 msg) {
        // Scans all three slots and keeps the last match; -1 means obj2 matches none of them.
        int selectedTab = -1;
        for (int index = 0; index < 3; index++) {
            if (msg.obj2 == tabs[index]) {
                selectedTab = index;
            }
        }
        return selectedTab;
    }

    private void moveIndicator(int position) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // Same formula as updateIndicatorPosition: position 2 with tabWidth 360 and offset 120
        // gives 840.
        params.leftMargin = tabWidth * position + indicatorOffset;
        indicatorView.requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called while swiping. position is the left page and positionOffset is the fraction 0..1
        // toward the next one. Once laid out, indicator width plus twice the offset equals
        // tabWidth. For example, tabWidth 360 and positionOffset 0.5 adds 180 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        params.leftMargin = tabWidth * position + indicatorOffset
                + (int) ((indicatorView.getWidth() + indicatorOffset * 2) * positionOffset);
        indicatorView.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentTab in step so WEBVIEW_EVENT_SET_TITLE accepts titles from the newly shown
        // tab.
        currentTab = position;
        // Tells the page inside the newly selected tab, through the JS bridge, that it became
        // active.
        JSBridgeRouter.fireEvent(tabs[position], "tab_switch", null);

        // a new page is selected, enable touch scroll now
        viewPager.setForceDisableTouchScroll(false);
        viewPager.setNeedObtain(false);
        // reset first switch flag
        firstSwitch = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // called when scroll state is changing
        // a page could be selected here!

        // 0: scroll state idle
        if (state == 0) {
            int currentTab = viewPager.getCurrentItem();
            // After a swipe settles, checks the landing page's radio button if needed and loads
            // that tab unless it was loaded before.
            if (!tabButtons[currentTab].isChecked()) {
                tabButtons[currentTab].setChecked(true);
                selectTab(currentTab, false);
            }
        }
    }

    private void selectTab(int index, boolean force) {
        // A non-null tag on the button marks the tab as loaded, so a call with force false loads
        // each tab at most once; force reloads.
        if (force || tabButtons[index].getTag() == null) {
            ensureTabCreated(index);
            tabButtons[index].setTag(true);
            tabs[index].loadResolvedUrl(tabUrls[index]);
        }
    }

    @Override
    public View createView(int index) {
        ensureTabCreated(index);
        return tabs[index];
    }

    private void ensureTabCreated(int index) {
        if (null == tabs[index]) {

            // Each tab gets its own NavigationViewClient but uses the instance returned by
            // BrowserChromeClient.getInstance().
            tabs[index] = new BrowserTab(context2, new NavigationViewClient(),
                    BrowserChromeClient.getInstance());
            // Tab 0 loads as soon as it is created and is marked loaded; tabs 1 and 2 load only
            // through selectTab.
            if (index == 0) {
                tabButtons[index].setTag(true);
                tabs[index].loadResolvedUrl(tabUrls[index]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // pop current page
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;

            case R.id.tvHeaderBarTitle:
                // click title bar to reset scroll
                if( isScrolledDown() ) {
                    resetScroll();
                }
                break;

            case R.id.btnSearch:
                // open search page
                PageRouter.openSearchPage();
                break;

            case R.id.rbButton0: {
                // Tapping the button of the page already shown forces a reload; tapping another
                // page loads it only if it was never loaded.
                int currentItem = viewPager.getCurrentItem();
                selectTab(0, currentItem == 0);
                viewPager.setCurrentItem(0, true);
            }
            break;

            case R.id.rbButton1: {
                int currentItem = viewPager.getCurrentItem();
                selectTab(1, currentItem == 1);
                viewPager.setCurrentItem(1, true);
            }
            break;

            case R.id.rbButton2: {
                int currentItem = viewPager.getCurrentItem();
                selectTab(2, currentItem == 2);
                viewPager.setCurrentItem(2, true);
            }
            break;

            case R.id.btnMore:
                PopupManager.getInstance().show(context2,
                        navBar, moreMenu);
                break;

            case R.id.btnShare:
                StatReporter.sendStat(shareInfo);
                ShareHelper.shareParams(shareInfo);
                break;

            default:
                break;
        }
    }

    @Override
    public void notifyGameState(int netStat, String from, String packageName, String appName) {

    }

    @Override
    public void onAccountStateChanged(String status, String jsonString) {
        super.onAccountStateChanged(status, jsonString);
        // Forwards the account status as a JS bridge event to every tab still alive, passing the
        // JSON unchanged.
        for (BrowserTab tab : tabs) {
            if (null != tab && !tab.isDestroyed()) {
                Logger.debug("NetGame#notifyAccountStatusChange# jsonString:" + jsonString);
                JSBridgeRouter.fireEvent(tab, status, jsonString);
            }
        }
    }

    @Override
    public void onGiftStateChanged(String jsonString) {
        // Each live tab is notified; null or destroyed tabs are skipped.
        for (BrowserTab tab : tabs) {
            if (null != tab && !tab.isDestroyed()) {
                JSBridgeRouter.notifyGiftStateChanged(tab, jsonString);
            }
        }
    }

    @Override
    public void onSettingsChanged(String jsonString) {

    }

    @Override
    public void resetScroll() {
        int position = viewPager.getCurrentItem();
        // Expects the visible page's tab to exist already.
        BrowserTab currentTab = tabs[position];
        scrollTop(currentTab, false);
    }

    @Override
    public void onNetworkStateChanged(NetworkState netState) {
    }

    @Override
    public void destroyWebView() {
    }

    @Override
    public void onVisibilityChanged(boolean isShow) {
    }

    @Override
    public void share() {
        // Reports the share statistic before sharing the stored info.
        StatReporter.sendStat(this.shareInfo);
        ShareHelper.shareParams(this.shareInfo);
    }

    @Override
    public boolean isFavorite() {
        // Cached value, set when favorite info arrives and changed by addFavorite and
        // removeFavorite.
        return this.favorited;
    }

    @Override
    public void addFavorite() {
        // Needs favoriteInfo from WEBVIEW_EVENT_SET_FAVORITE_INFO; the cached flag is set after
        // the FavoriteUtil call.
        FavoriteUtil.addFavorite(favoriteInfo);
        favorited = true;
    }

    @Override
    public boolean isScrolledDown() {
        int currentTab = viewPager.getCurrentItem();
        BrowserTab tab = tabs[currentTab];
        // Offsets above 5 px count as scrolled down, so small offsets do not trigger a reset.
        return tab.getScrollY() > 5 ;
    }

    @Override
    public void removeFavorite() {
        // Removes by the same iconUrl key used to check favorite state, then clears the cached
        // flag.
        FavoriteUtil.removeFavorite(favoriteInfo.iconUrl);
        favorited = false;
    }

}
