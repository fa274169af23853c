/*
 * Hosts two browser tabs in a swipeable pager under a header bar, and keeps two radio buttons and
 * a sliding indicator in step with the pager. The constructor wires the header, indicator, pager
 * and buttons, and onLoadData fills tabUrls, registers for title events and may jump to a tab
 * named by the params string. The pager adapter calls back createView, which builds a tab on first
 * need, and only tab 0 loads at once; tab 1 loads on its first switch, with the button's tag
 * marking a tab as loaded. Account, network, game package and follow events go to every live tab,
 * and onRelease unregisters and destroys the tabs.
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
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class GameCalendarPage extends BaseBrowserController implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, WebEventReceiver
{
	/**
	 * Root of the HTML pages, set at the end of the constructor; loadTabUrls appends the two paths
	 * to it, so it must be set before onLoadData runs.
	 */
	protected String baseUrl;

	private View navIndicator;
	private CustomViewPager viewPager;
	/**
	 * Width of one tab slot in px, the screen width halved by layoutNavIndicator; onPageScrolled
	 * slides the indicator by this much per tab.
	 */
	private int tabWidth;
	/**
	 * Gap that centres the indicator in a slot, e.g. a 1080 px screen and a 120 px indicator give
	 * (540 - 120) / 2 = 210.
	 */
	private int indicatorOffset;
	/**
	 * Entries stay null until createView or ensureTabCreated builds them, which is why every loop
	 * over tabs checks for null.
	 */
	private BrowserTab[] tabs = new BrowserTab[2];
	private RadioButton[] tabButtons = new RadioButton[2];
	/**
	 * Filled by loadTabUrls in onLoadData, not in the constructor.
	 */
	private String[] tabUrls = new String[2];

	private Resources resources;
	private View navBar;
	private TextView titleView;

	public GameCalendarPage(Context context)
	{
		super(context, R.layout.main_game_calendar_page);

		Logger.debug("H5Page#GameCalendarPage Constructors");
		resources = context.getResources();
		navBar = findViewById2(R.id.nav_bar);
		titleView = (TextView)findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btnMore).setOnClickListener(this);

		// The indicator goes first so that tabWidth and indicatorOffset are set before the pager
		// can report scrolls to onPageScrolled, which reads them.
		setupNavIndicator();
		setupViewPager();
		bindTabButtons();
		baseUrl = PageRouter.getHtmlBaseUrl(context2);
	}

	@Override
	public void onLoadData(Object params)
	{
		super.onLoadData(params);
		Logger.debug("H5Page#GameCalendarPage onShown");
		// Registered here and removed in onRelease; handleMessage acts only on events whose sender
		// is one of this page's tabs.
		eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.register(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

		// The URLs are filled before the switch below, because initBrowserTab is handed tabUrls.
		loadTabUrls();
		if(params != null)
		{
			int index = AppUtils.getTabIndex((String)params);
			// Only index 1 passes this check; tab 0 needs no switch because the pager starts at
			// item 0.
			if(index > 0 && index < 2)
			{
				AppUtils.initBrowserTab(index, tabs, tabUrls, context2);
				AppUtils.switchViewPagerTab(index, viewPager, navIndicator, indicatorOffset, tabWidth, tabButtons);
			}
		}
	}

	protected void loadTabUrls()
	{
		tabUrls[0] = baseUrl + "/netgame/event-1.html";
		tabUrls[1] = baseUrl + "/netgame/event-2.html";
	}

	@Override
	public void onRelease()
	{
		super.onRelease();

		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

		// Each live tab is taken out of its parent before destroy, so no container keeps a
		// destroyed web view.
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				ViewGroup vg = (ViewGroup)tab.getParent();
				if(vg != null)
				{
					vg.removeView(tab);
				}
				tab.destroy();
			}
		}
	}

	private void bindTabButtons()
	{
		tabButtons[0] = (RadioButton)findViewById2(R.id.rbButton0);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (RadioButton)findViewById2(R.id.rbButton1);
		tabButtons[1].setOnClickListener(this);
	}

	private void setupViewPager()
	{
		viewPager = (CustomViewPager)findViewById2(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);

		// 初始化
		ViewPagerAdapter adapter = new ViewPagerAdapter(2, this);
		viewPager.setAdapter(adapter);
	}

	private void setupNavIndicator()
	{
		navIndicator = findViewById2(R.id.topNavIndicator);
		layoutNavIndicator();
	}

	private void layoutNavIndicator()
	{
		// Integer division, e.g. a 1081 px screen still gives 540 px per slot.
		tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 2;
		int indicatorWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)navIndicator.getLayoutParams();
		lp.width = indicatorWidth;
		// With leftMargin equal to this offset, the indicator starts centred under tab 0.
		indicatorOffset = (tabWidth - indicatorWidth) / 2;
		lp.leftMargin = indicatorOffset;
		navIndicator.requestLayout();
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
				// Only tab 0 may set the header title; titles sent by tab 1 are ignored.
				if(msg.obj2 == tabs[0])
				{
					titleView.setText((String)msg.obj);
				}
				break;
			}

			case WEBVIEW_EVENT_SET_TAB_TITLE:
			{
				// Finds the sending tab by identity; events from tabs of other pages leave isMine
				// false and are dropped.
				boolean isMine = false;
				int webTabIndex = 0;
				for(int i = 0; i < 2; i++)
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
						// A payload that is not a JSONObject, or that lacks "value" or has a
						// non-numeric "index", throws here or below and is only logged.
						JSONObject json = (JSONObject)msg.obj;
						String title = json.getString("value");
						// The JSON index is 1-based and may name either button, e.g. index 2
						// retitles tabButtons[1]; without it, the sender's own button is retitled.
						if(json.has("index"))
						{
							int index = json.getInt("index");
							if(index < 1 || index > tabButtons.length)
							{
								Logger.warn("H5Page#GameCalendarPage index is wrong!");
								// This break leaves the switch, so an index out of range changes
								// no button.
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
	public void notifyGameState(int fromState, String pkgName, String version, String appPackFile)
	{
		// Like the other forwarders, this skips tabs that are not built yet or are already
		// destroyed.
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				JSBridgeRouter.notifyPackageStateChanged(tab, fromState, pkgName, version, appPackFile);
			}
		}
	}

	@Override
	public void onFollowStateChanged(String gameId)
	{
		for(BrowserTab tab : tabs)
		{
			if(tab != null && !tab.isDestroyed())
			{
				JSBridgeRouter.notifyFollowStateChanged(tab, gameId);
			}
		}
	}

	@Override
	public void onSettingsChanged(String fileName)
	{
	}

	@Override
	public void onNetworkStateChanged(NetworkState state)
	{
		// The user agent is read again on each change and pushed into every live tab's settings.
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

	}

	private void switchTab(int index, boolean force)
	{
		// A null tag means the tab has never loaded; force reloads it anyway, which onClick passes
		// when the tab tapped is the one already shown.
		if(force || tabButtons[index].getTag() == null)
		{
			ensureTabCreated(index);
			tabButtons[index].setTag(true);
			tabs[index].loadResolvedUrl(tabUrls[index]);
		}
	}

	@Override
	public View createView(int index)
	{
		// The adapter asks for views by position, so each tab is built here the first time it is
		// needed.
		ensureTabCreated(index);
		return tabs[index];
	}

	private void ensureTabCreated(int index)
	{
		// Only tab 0 loads on creation and is tagged as loaded; tab 1 waits for switchTab.
		if(tabs[index] == null)
		{
			tabs[index] = new BrowserTab(context2, new NavigationViewClient(), BrowserChromeClient.getInstance());
			if(index == 0)
			{
				tabButtons[index].setTag(true);
				tabs[index].loadResolvedUrl(tabUrls[index]);
			}
		}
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
			{
				// Tapping the title returns the current tab to the top only once it has scrolled
				// past the threshold in isScrolledDown.
				if(isScrolledDown())
				{
					resetScroll();
				}
				break;
			}
			case R.id.btnSearch:
			{
				PageRouter.openSearchPage();
				StatisticsManager.getInstance().addStat("btn_newsearch`lby``");
				break;
			}
			case R.id.rbButton0:
				// Tapping the button of the tab already shown gives force = true and reloads it;
				// otherwise the tab loads only on its first visit.
				switchTab(0, viewPager.getCurrentItem() == 0);
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.rbButton1:
				switchTab(1, viewPager.getCurrentItem() == 1);
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.btnMore:
			{
				PopupManager.getInstance().show(context2, navBar);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)navIndicator.getLayoutParams();
		// Slides the indicator with the swipe: with tabWidth 540, offset 210 and width 120,
		// position 0 at half-way gives 210 + (120 + 420) * 0.5 = 480, and at offset 1 it reaches
		// 750, the centre of slot 1.
		lp.leftMargin = position * tabWidth + indicatorOffset + (int)((navIndicator.getWidth() + indicatorOffset * 2)
				* positionOffset);
		navIndicator.requestLayout();
	}

	@Override
	public void onPageSelected(int position)
	{
		// Sends a tab_switch event to the page script of the newly selected tab.
		JSBridgeRouter.fireEvent(tabs[position], "tab_switch", null);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// 0: 滚动停止
		if(state == 0)
		{
			// When a swipe settles on a tab whose button is still unchecked, the button is checked
			// and the tab loads if it never loaded; after a tap the button is already checked, so
			// nothing is repeated.
			int position = viewPager.getCurrentItem();
			if(!tabButtons[position].isChecked())
			{
				tabButtons[position].setChecked(true);
				switchTab(position, false);
			}
		}
	}

	@Override
	public void resetScroll()
	{
		int index = viewPager.getCurrentItem();
		// Scrolls the current tab to the top first, then lets the base class reset its own state.
		scrollTop(tabs[index], false);
		super.resetScroll();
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
				// The account status string is used as the event name sent to each live tab.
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
