/*
 * Hosts four web tabs of gift pages in a ViewPager, with four radio buttons and a sliding
 * indicator above them. ensureTab creates each BrowserTab lazily, when the pager asks for its view
 * or when a tab is selected. A tab's URL is loaded the first time it is selected, and its button's
 * tag marks it as loaded. onLoadData builds the four URLs from baseUrl and the query of the
 * incoming URL and registers for events, which handleMessage processes on the UI thread; onRelease
 * unregisters them and destroys the tabs. Most page-level notifications are forwarded to each live
 * tab through JSBridgeRouter.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.content.res.Resources;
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
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPage extends BaseBrowserController  implements android.support.v4.view.ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, WebEventReceiver {
	protected String baseUrl;
	/**
	 * Indexed like tabButtons and tabUrls; a null entry is a tab that has not been created yet.
	 */
	private BrowserTab[] tabs = new BrowserTab[4];
    private View navBar;
	
	private View topIndicator;
    private TextView titleView;
	
    private Resources resources;
    
	private RadioButton[] tabButtons = new RadioButton[4];
	private String[] tabUrls = new String[4];
	private CustomViewPager viewPager;
	private int selectedTab = 0;
	/**
	 * Width of one tab slot, a quarter of the screen width, set by updateIndicator and used with
	 * indicatorOffset to place the indicator.
	 */
	private int tabWidth;
	private int indicatorOffset;
	/**
	 * True while page 0 is selected; only then do GAME_DETAIL_VIEW_PAGE_CAN_SCROLL events change
	 * the pager's touch scrolling.
	 */
	private boolean firstTabActive = true;
	
	public GiftPage(Context context) {
		super(context, R.layout.netgame_gift_page);
		
        // Registered at construction. The other three events are registered in onLoadData; all
        // four are removed in onRelease.
        eventBus.register(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        
        this.resources = context.getResources();
        
        this.navBar = findViewById2(R.id.nav_bar);
		this.titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		this.titleView.setOnClickListener(this);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btnMore).setOnClickListener(this);
		setupIndicator();
		setupViewPager();
		bindTabButtons();
		
		// buildTabUrls depends on baseUrl, so the URLs can only be built from onLoadData on.
		baseUrl = PageRouter.getHtmlBaseUrl(context2);
	}
	
    @Override
    public void onLoadData(Object arg) {
        super.onLoadData(arg);
        
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.register(EventType.PAGE_SWITCH_TAB, this);
        
        // Filled without a query first, so the tabs also have their pages when arg is null.
        buildTabUrls(tabUrls, "");
        // With no argument, the tabs keep the query-less URLs and this method loads nothing.
        if (arg != null) {
            String fullUrl = (String) arg;
            
            // extract the query string of the full url
            int index = fullUrl.indexOf('?');
            // The query keeps its leading '?', so a URL ending in ?id=7 gives the query ?id=7,
            // which buildTabUrls appends to each page name; a URL without '?' gives the empty
            // query.
            String query = index != -1 ? fullUrl.substring(index) : "";

            buildTabUrls(tabUrls, query);
            // Forced, so the selected tab is created if needed and reloads with the new query even
            // if it was loaded before.
            selectTab(selectedTab, true);
            if (tabs[selectedTab] != null) {
            	tabs[selectedTab].loadResolvedUrl(tabUrls[selectedTab]);
        		tabButtons[selectedTab].setTag(Boolean.TRUE);
        		tabButtons[selectedTab].setChecked(true);
        		viewPager.setCurrentItem(selectedTab, true);
            }
            
        	int requestedTab = AppUtils.getTabIndex((String) arg);
    		// Only indexes 1 to 3 switch the pager; 0 or anything out of range leaves the tab
    		// chosen above.
    		if (requestedTab > 0 && requestedTab < 4) {
    			AppUtils.initBrowserTab(requestedTab, tabs, tabUrls, context2);
            	AppUtils.switchViewPagerTab(requestedTab, viewPager, topIndicator, indicatorOffset, tabWidth, tabButtons);
    		}
        }
		if (tabs[selectedTab] != null) {
			tabs[selectedTab].requestFocus();
		}
    }
	
	/**
	 * The query is appended verbatim, so it must be empty or start with '?'; query ?a=1, for
	 * example, makes slot 2 baseUrl + /gift-3.html?a=1.
	 */
	protected void buildTabUrls(String[] tabUrls, String query) {
		tabUrls[0] = baseUrl + "/gift-1.html" + query;
		tabUrls[1] = baseUrl + "/gift-2.html" + query;
		tabUrls[2] = baseUrl + "/gift-3.html" + query;
		tabUrls[3] = baseUrl + "/gift-4.html" + query;
    }
	
    @Override
    public void onRelease() {
        super.onRelease();
        
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventBus.unregister(EventType.PAGE_SWITCH_TAB, this);
        eventBus.unregister(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        
        // Tabs never created or already destroyed are skipped; each live tab is detached from its
        // parent view before being destroyed.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                ViewGroup parent = (ViewGroup) tab.getParent();
                if (parent != null) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }
    
    /**
     * Buttons 0 to 3 map to pages 0 to 3; onClick handles their clicks, and each button's tag
     * later marks whether its page's URL has been loaded.
     */
    private void bindTabButtons() {
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
        tabButtons[3] = (RadioButton) findViewById2(R.id.rbButton3);
        tabButtons[3].setOnClickListener(this);
    }
	
	private void setupViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter gets its 4 pages by calling back into createView.
        viewPager.setAdapter(new ViewPagerAdapter(4, this));
	}

    private void setupIndicator() {
		topIndicator = findViewById2(R.id.topNavIndicator);
		updateIndicator();
	}

	private void updateIndicator() {
		// With a 1080-pixel-wide screen and a 90-pixel indicator, tabWidth is 270 and
		// indicatorOffset is (270 - 90) / 2 = 90, so on tab 2 the left margin is 90 + 270 * 2 =
		// 630, which centres the indicator under its tab.
		tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 4;
		int indicatorWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topIndicator.getLayoutParams();
		layoutParams.width = indicatorWidth;
		indicatorOffset = (tabWidth - indicatorWidth) / 2;
		layoutParams.leftMargin = indicatorOffset + tabWidth * selectedTab;
		topIndicator.requestLayout();
	}
	
	@Override
    public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
		case WEBVIEW_EVENT_SET_TITLE: {
			// obj2 is the sending tab, compared by identity, so a title from a tab in the
			// background does not change the header.
			if (msg.obj2 == tabs[selectedTab]) {
				String title = (String) msg.obj;
				titleView.setText(title);
		    }
			break;
		}
		case WEBVIEW_EVENT_SET_TAB_TITLE: {
			String title = null;
			// Only one of the four tabs can set a button title; a message from any other sender is
			// dropped.
			int tabIndex = findTabIndex(msg);
			if (tabIndex >= 0) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					title = jsonObject.getString("value");
					int index = AppUtils.getSwitchIndex(msg);
					// When the message carries a switch index, that index names the button
					// 1-based, so index 2 retitles tabButtons[1]; otherwise the sending tab
					// retitles its own button. Bad JSON, a wrong object type or an index out of
					// range is caught and logged.
					if (-1 != index) {
						tabButtons[index - 1].setText(title);
		        	} else {
		        		tabButtons[tabIndex].setText(title);
		        	}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			break;
		}
		case PAGE_SWITCH_TAB:
			try {
				int index = AppUtils.getSwitchIndex(msg);
	        	if (-1 != index) {
	        		// The page reloads only when the pager already shows it; otherwise it loads
	        		// just on its first selection. setCurrentItem then moves the pager, which
	        		// reports the change through onPageSelected.
	        		selectTab(index, viewPager.getCurrentItem() == index);
	        		viewPager.setCurrentItem(index, true);
	        	}
			} catch (Exception e) {
				Logger.logException(e);
			}
			break;
        case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL: {
            JSONObject jsonObject = (JSONObject) msg.obj;
            // Ignored unless page 0 is selected and the payload has isDisable; the flag then turns
            // the pager's touch scrolling off (true) or on (false).
            if (firstTabActive && jsonObject.has("isDisable")) {
                try {
                    boolean disable = jsonObject.getBoolean("isDisable");
                    viewPager.setForceDisableTouchScroll(disable);
                    Logger.debug("%s forceDisabledTouchScroll: %b", "NetGame#", Boolean.valueOf(disable));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            break;
        }
        default:
            super.handleMessage(msg);
            break;
		}
	}

	/**
	 * Returns the index of the tab that sent the message, or -1 when the sender is none of them.
	 */
	private int findTabIndex(Message2 msg) {
		int index = -1;
		for (int i = 0; i < 4; i++) {
			if (msg.obj2 == tabs[i]) {
				index = i;
			}
		}
		return index;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topIndicator.getLayoutParams();
		// The indicator moves with the swipe by one tabWidth per page, which is the indicator
		// width plus both side offsets. At position 1 and offset 0.5, with tabWidth 270,
		// indicatorOffset 90 and a 90-pixel indicator, the margin is 270 + 90 + (90 + 180) * 0.5 =
		// 495.
		layoutParams.leftMargin = tabWidth * position + indicatorOffset + (int) ((topIndicator.getWidth() + indicatorOffset * 2) * positionOffset);
		topIndicator.requestLayout();
	}

	@Override
	public void onPageSelected(int pageIndex) {
		// Stored first, because WEBVIEW_EVENT_SET_TITLE and onLoadData use selectedTab to find the
		// current tab.
		selectedTab = pageIndex;
		JSBridgeRouter.fireEvent(tabs[pageIndex], "tab_switch", null); 
		// Page 0 starts with touch scrolling forced off and turns firstTabActive on, so its
		// content can re-enable swiping through GAME_DETAIL_VIEW_PAGE_CAN_SCROLL; the other pages
		// always allow swiping.
		if (pageIndex == 0) {
			viewPager.setForceDisableTouchScroll(true);
	        viewPager.setNeedObtain(true);
	        firstTabActive = true;
		} else {
	        viewPager.setForceDisableTouchScroll(false);
	        viewPager.setNeedObtain(false);
	        firstTabActive = false;
		}
		if (tabs[pageIndex] != null) {
			tabs[pageIndex].scrollTo(0, 4);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is the ViewPager idle state: once a swipe settles, the button of the page now
		// shown is checked and its URL is loaded if it never was.
		if (state == 0) {
			int index = viewPager.getCurrentItem();
			if (!tabButtons[index].isChecked()) {
				tabButtons[index].setChecked(true);
				selectTab(index, false);
			}
		}
	}

	private void selectTab(int index, boolean forced) {
		// Loads the URL when forced or when the button has no tag yet, that is, the first time;
		// the tag set here makes later unforced calls do nothing.
		if (forced || tabButtons[index].getTag() == null) {
    		ensureTab(index);
    		tabButtons[index].setTag(Boolean.TRUE);
    		tabs[index].loadResolvedUrl(tabUrls[index]);
    	}
	}

	@Override
	public View createView(int index) {
		// Called by the pager adapter; after the first call it returns the same BrowserTab for an
		// index.
		ensureTab(index);
		return tabs[index];
	}

	private void ensureTab(int index) {
		// Only tab 0 loads its URL at creation and marks its button as loaded; the other tabs wait
		// for selectTab.
		if (tabs[index] == null) {
			tabs[index] = new BrowserTab(context2, new NavigationViewClient(), BrowserChromeClient.getInstance());
			if (index == 0) {
				tabButtons[index].setTag(Boolean.TRUE);
				tabs[index].loadResolvedUrl(tabUrls[index]);
			}
		}
	}

	@Override
	public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.btnHeaderBarBack: 
        	eventBus.postWithArg(EventType.POP_PAGE, null, 3);
        	break;
        case R.id.tvHeaderBarTitle:
        	// Tapping the title scrolls the current tab to the top, but only after it has scrolled
        	// more than 5 pixels.
        	boolean scrolledY = isScrolledDown();
        	if (scrolledY) {
        		resetScroll();
        	}
        	break;
        case R.id.rbButton0:
        	// Tapping the button of the page already shown forces a reload, while tapping another
        	// loads that page only the first time; the pager then moves and a stat is recorded.
        	// The other tab buttons below work the same way.
        	selectTab(0, viewPager.getCurrentItem() == 0);
        	viewPager.setCurrentItem(0, true);
    		StatisticsManager.getInstance().addStat("tab_gift`fhzx``");
    		break;
        case R.id.rbButton1:
        	selectTab(1, viewPager.getCurrentItem() == 1);
        	viewPager.setCurrentItem(1, true);
    		StatisticsManager.getInstance().addStat("tab_gift`qlb``");
    		break;
        case R.id.rbButton2:
        	selectTab(2, viewPager.getCurrentItem() == 2);
        	viewPager.setCurrentItem(2, true);
    		StatisticsManager.getInstance().addStat("tab_gift`jhm``");
    		break;
        case R.id.btnMore:
        	PopupManager.getInstance().show(context2, navBar);
        	break;
        case R.id.rbButton3:
        	selectTab(3, viewPager.getCurrentItem() == 3);
        	viewPager.setCurrentItem(3, true);
    		StatisticsManager.getInstance().addStat("tab_gift`chx``");
    		break;
        default:
        	break;
        }
	}

	@Override
	public void onGiftStateChanged(String jsonString) {
		for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
            	JSBridgeRouter.notifyGiftStateChanged(tab, jsonString);
            }
        }
	}

	@Override
	public void onSettingsChanged(String jsonString) {
	}

    @Override
    public void notifyGameState(int action, String packageName,
                                String gameId, String gameName) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null && !tabs[i].isDestroyed()) {
            	// Page 0 is skipped while it is the page shown; every other live tab is told of
            	// the package state.
            	if (!(viewPager.getCurrentItem() == 0 && i == 0)) {
            		JSBridgeRouter.notifyPackageStateChanged(tabs[i], action,
                            packageName, gameId, gameName);
            	}
            }
        }
    }
    
    @Override
	public void onNetworkStateChanged(NetworkState networkState) {
        // The user agent is read once and applied to each live tab, so all of them send the same
        // value.
        String userAgent = cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context2);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(userAgent);
            }
        }
	}

	@Override
    public void onFollowStateChanged(String jsonString) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeRouter.notifyFollowStateChanged(tab, jsonString);
            }
        }
    }

	@Override
	public void destroyWebView() {
	}

	@Override
	public void resetScroll() {
    	int index = viewPager.getCurrentItem();
		scrollTop(tabs[index], false);
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
	}

    @Override
    public void onAccountStateChanged(String jsMethodName, String jsonString) {
        // The base controller handles the change first; then the JS event named jsMethodName is
        // fired in each live tab with the same JSON.
        super.onAccountStateChanged(jsMethodName, jsonString);

        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                Logger.debug("NetGame#notifyAccountStatusChange# jsonString:" + jsonString);
                JSBridgeRouter.fireEvent(tab, jsMethodName,
                        jsonString);
            }
        }
    }

	@Override
	public boolean isScrolledDown() {
    	int index = viewPager.getCurrentItem();
        // True once the current tab has scrolled more than 5 pixels; the tab for the current page
        // must already exist.
        return tabs[index].getScrollY() > 5;
	}
}
