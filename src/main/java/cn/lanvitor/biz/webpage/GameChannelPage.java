/*
 * Shows three browser tabs in a swipeable pager with a radio-button bar, a sliding indicator and
 * an orange highlight on the selected button. The constructor registers for title events, wires
 * the header and pager, and builds the three tab URLs from the HTML base URL. The adapter calls
 * createView to build a tab when it is first needed, and only tab 0 loads at once. The other tabs
 * load the first time a tap or swipe reaches them, with a button's tag marking a tab as loaded.
 * Page-wide events go to each live tab, and destroyWebView detaches and destroys the tabs.
 */
package cn.lanvitor.biz.webpage;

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
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class GameChannelPage extends BaseBrowserController implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, WebEventReceiver
{
	private View navIndicator;
	private CustomViewPager viewPager;
	/**
	 * Width of one tab slot in px, the screen width divided by three.
	 */
	private int tabWidth;
	/**
	 * Gap that centres the indicator in a slot, e.g. a 1080 px screen and a 120 px indicator give
	 * (360 - 120) / 2 = 120.
	 */
	private int indicatorOffset;
	/**
	 * Each entry stays null until createView builds that tab.
	 */
	private BrowserTab[] tabs = new BrowserTab[3];
	private RadioButton[] tabButtons = new RadioButton[3];
	private String[] tabUrls = new String[3];

	private Resources resources;
	private View navBar;
	private TextView titleView;

	public GameChannelPage(Context context)
	{
		super(context, R.layout.main_game_channel_page);

		Logger.debug("H5Page#GameChannelPage Contractors");
		// Registered at construction and removed in onRelease.
		eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

		resources = context2.getResources();
		navBar = findViewById2(R.id.nav_bar);
		titleView = (TextView)findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btnMore).setOnClickListener(this);

		setupNavIndicator();
		setupViewPager();
		bindTabButtons();
		// Tab 0 reads its URL from tabUrls the moment createView builds it, so the entries must be
		// filled before the pager asks for views.
		String baseUrl = PageRouter.getHtmlBaseUrl(context2);
		tabUrls[0] = baseUrl + "/simpleforum-1.html";
		tabUrls[1] = baseUrl + "/simpleforum-2.html";
		tabUrls[2] = baseUrl + "/simpleforum-3.html";
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		Logger.debug("H5Page#GameChannelPage onHidden");
		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
	}

	@Override
	public void onLoadData(Object params)
	{
		super.onLoadData(params);
		Logger.debug("H5Page#GameChannelPage onShown");
		if(params != null && params instanceof String)
		{
			int index = AppUtils.getTabIndex((String)params);
			// Tab 0 is the starting item, so only indices 1 and 2 need a switch.
			if(index > 0 && index < 3)
			{
				AppUtils.initBrowserTab(index, tabs, tabUrls, context2);
				AppUtils.switchViewPagerTab(index, viewPager, navIndicator, indicatorOffset, tabWidth, tabButtons);
			}
		}
	}

	private void bindTabButtons()
	{
		tabButtons[0] = (RadioButton)findViewById2(R.id.rbButton0);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (RadioButton)findViewById2(R.id.rbButton1);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (RadioButton)findViewById2(R.id.rbButton2);
		tabButtons[2].setOnClickListener(this);

		// Gives the first button the selected colour from the start; later colour changes come
		// from onPageSelected.
		tabButtons[0].setTextColor(resources.getColor(R.color.tab_orange));
	}

	private void setupViewPager()
	{
		viewPager = (CustomViewPager)findViewById2(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);

		// 初始化
		ViewPagerAdapter adapter = new ViewPagerAdapter(3, this);
		viewPager.setAdapter(adapter);
	}

	private void setupNavIndicator()
	{
		navIndicator = findViewById2(R.id.topNavIndicator);
		layoutNavIndicator();
	}

	private void layoutNavIndicator()
	{
		// Integer division, e.g. 1080 / 3 = 360.
		tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 3;
		int indicatorWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)navIndicator.getLayoutParams();
		// With leftMargin equal to this offset, the indicator starts centred under tab 0.
		indicatorOffset = (tabWidth - indicatorWidth) / 2;
		lp.leftMargin = indicatorOffset;
		navIndicator.requestLayout();
	}

	@Override
	public void onTouchScrollChanged(boolean touchScroll, WebView webView)
	{
		if(viewPager != null)
		{
			// Passes the web view's touch-scroll flag on to the pager's paging switch.
			viewPager.setEnablePagingForViewPager(touchScroll);
		}
	}

	@Override
	public void handleMessage(Message2 msg)
	{
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg))
		{
			return;
		}
		switch(msg.what)
		{
			case WEBVIEW_EVENT_SET_TITLE:
			{
				// Only tab 0 retitles the header.
				if(msg.obj2 == tabs[0])
				{
					titleView.setText((String)msg.obj);
				}
				break;
			}

			case WEBVIEW_EVENT_SET_TAB_TITLE:
			{
				boolean isMine = false;
				int webTabIndex = 0;
				// Matches the sender by identity against the three tabs; a sender that is not
				// among them leaves isMine false.
				for(int i = 0; i < 3; i++)
				{
					if(msg.obj2 == tabs[i])
					{
						isMine = true;
						webTabIndex = i;
					}
				}
				if(isMine)
				{
					try
					{
						// A payload of the wrong type, or one missing a key, throws and only
						// reaches the log.
						JSONObject json = (JSONObject)msg.obj;
						String title = json.getString("value");
						if(json.has("index"))
						{
							// The JSON index is 1-based, e.g. 3 retitles tabButtons[2]; 0 or 4 is
							// logged, and the break leaves the switch with no change.
							int index = json.getInt("index");
							if(index < 1 || index > 3)
							{
								Logger.warn("H5Page#GameChannelPage index is wrong!");
								break;
							}
							tabButtons[index - 1].setText(title);
						}
						else
						{
							tabButtons[webTabIndex].setText(title);
						}
					}
					catch(Exception e)
					{
						Logger.error(e);
					}
				}
				break;
			}
			default:
			{
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)navIndicator.getLayoutParams();
		// Moves the indicator one slot as positionOffset goes from 0 to 1: with tabWidth 360,
		// offset 120 and width 120, position 1 at 0.25 gives 360 + 120 + 360 * 0.25 = 570.
		lp.leftMargin = position * tabWidth + indicatorOffset + (int)((navIndicator.getWidth() + indicatorOffset * 2)
				* positionOffset);
		navIndicator.requestLayout();
	}

	@Override
	public void onPageSelected(int position)
	{
		// Resets every button to the normal colour first, so that only the selected one ends up
		// orange.
		for(int i = 0; i < tabButtons.length; ++i)
		{
			tabButtons[i].setTextColor(resources.getColor(R.color.light_black));
		}
		tabButtons[position].setTextColor(resources.getColor(R.color.tab_orange));
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// 0: 滚动停止
		if(state == 0)
		{
			int position = viewPager.getCurrentItem();
			// A button still unchecked after a swipe settles means the swipe moved the pager, not
			// a tap, so the button is checked here and its tab loaded once.
			if(!tabButtons[position].isChecked())
			{
				tabButtons[position].setChecked(true);
				loadTabOnce(position);
			}
		}
	}

	private void loadTabOnce(int webTabIndex)
	{
		// The tag marks a tab that has already loaded, so later visits keep its page; the tab
		// itself must already have been built by createView.
		if(tabButtons[webTabIndex].getTag() == null)
		{
			tabButtons[webTabIndex].setTag(true);
			tabs[webTabIndex].loadResolvedUrl(tabUrls[webTabIndex]);
		}
	}

	@Override
	public View createView(int position)
	{
		if(tabs[position] == null)
		{
			tabs[position] = new BrowserTab(context2, new NavigationViewClient(), BrowserChromeClient.getInstance());
			// Only the first tab loads now and gets its tag, so loadTabOnce skips it later.
			if(position == 0)
			{
				tabButtons[position].setTag(true);
				tabs[position].loadResolvedUrl(tabUrls[position]);
			}
		}
		return tabs[position];
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnHeaderBarBack:
				eventBus.postWithArg(EventType.POP_PAGE, null, 3);
				break;
			case R.id.tvHeaderBarTitle:
				if(isScrolledDown())
				{
					resetScroll();
				}
				break;
			case R.id.rbButton0:
				// Moves the pager first, then loads the tab only if it never loaded.
				viewPager.setCurrentItem(0, true);
				loadTabOnce(0);
				break;
			case R.id.rbButton1:
				viewPager.setCurrentItem(1, true);
				loadTabOnce(1);
				break;
			case R.id.rbButton2:
				viewPager.setCurrentItem(2, true);
				loadTabOnce(2);
				break;
			case R.id.btnMore:
			{
				PopupManager.getInstance().show(context2, navBar);
				break;
			}
		}
	}

	@Override
	public void onSettingsChanged(String fileName)
	{
		// Tells each live tab which settings file changed.
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				JSBridgeRouter.notifyConfigChanged(tab, fileName);
			}
		}
	}

	@Override
	public void notifyGameState(int fromState, String pkgName, String version, String appPackFile)
	{
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				JSBridgeRouter.notifyPackageStateChanged(tab, fromState, pkgName, version, appPackFile);
			}
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState state)
	{
		// The user agent is read again on each change and set on every live tab.
		String userAgent = cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context2);
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				tab.getSettings().setUserAgentString(userAgent);
			}
		}
	}

	@Override
	public void destroyWebView()
	{
		for(BrowserTab tab : tabs)
		{
			if(tab != null)
			{
				// Each built tab is taken out of its parent before destroy.
				ViewGroup vg = (ViewGroup)tab.getParent();
				if(vg != null)
				{
					vg.removeView(tab);
				}
				tab.destroy();
			}
		}
	}

	@Override
	public void resetScroll()
	{
		int index = viewPager.getCurrentItem();
		// Scrolls only the tab now shown back to the top.
		scrollTop(tabs[index], false);
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
	}

	@Override
	public void onAccountStateChanged(String status, String param)
	{
		super.onAccountStateChanged(status, param);
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				// The account status string is the event name sent to each live tab.
				JSBridgeRouter.fireEvent(tab, status, param);
			}
		}
	}

	@Override
	public boolean isScrolledDown()
	{
		int index = viewPager.getCurrentItem();
		// 滚动超过阈值才算已滚动
		return tabs[index].getScrollY() > 5;
	}
}
