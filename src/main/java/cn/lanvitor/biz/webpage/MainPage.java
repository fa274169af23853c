/*
 * Runs the app's main screen as a bottom-tab shell that shows one child page at a time (home,
 * rank, discovery or my games) inside a content container. Tab taps and event-bus messages both
 * lead to switchTab or switchPage, which release the outgoing page, swap the single child view,
 * load the new page and set the title. Lifecycle, back-press and load calls are forwarded only to
 * the page currently shown. Event handlers keep the game info JSON, the read and gift marks and an
 * installed-games cache in step, and use them to show or hide the marker icon. The static
 * currentAdIndex picks a search keyword that is shown as a hint and reported in ad statistics.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.download2.PlayGamesPage;
import cn.lanvitor.biz.main.MainHomePanel;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.search.AdKeyword;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主页面
 * 
 */
public class MainPage extends BaseInflatedView implements View.OnClickListener, MessageListener {
	/**
	 * The static block below fills this with the four tab names that switchTab handles, each
	 * mapped to its bottom radio button id.
	 */
	private static final HashMap TAB_IDS_BY_NAME = new HashMap();
	/**
	 * Of these states, refreshStrageIcon only ever assigns STATE_VISIBLE or STATE_HIDDEN.
	 */
	private static int STATE_HIDDEN = 0, STATE_LOADING = 1, STATE_ERROR = 2, STATE_VISIBLE = 3;
	/**
	 * Index into app.getSearchKeywords(), drawn as nextInt(count), so it falls in 0..count-1.
	 * openSearch, onShown and onPause read it back whenever the list is non-empty. Being static,
	 * it is shared by every MainPage instance.
	 */
	public static int currentAdIndex;
	/**
	 * The page whose root view is the only child of contentContainer. Lifecycle calls go only to
	 * this page, and switchPage compares it by identity.
	 */
	private BaseInflatedView currentPage;
	private BaseInflatedView homePage;
	/**
	 * Created on first use by switchTab, so it stays null until the rank tab is opened.
	 */
	private BaseInflatedView rankPage;
	private BaseInflatedView discoveryPage;
	private PlayGamesPage myGamePage;

	/**
	 * Radio id that switchTab applies to bottomNav at its end. It stays -1 until the constructor
	 * marks home as checked.
	 */
	private int checkedTabId = -1;
	private int strageIconState = STATE_HIDDEN;
	private ViewGroup contentContainer;
	private RadioGroup bottomNav;
	private ImageView strageIcon;
	private LinearLayout topNav;
	private TextView titleView;
	private String baseUrl;

	/**
	 * Game entries keyed by game id as a string. hasUnreadGifts matches these keys against the
	 * installed-games cache.
	 */
	private JSONObject gameInfo;
	private JSONObject readMarks;
	private JSONObject giftMarks;
	private TextView searchView;
	/**
	 * Taken from the page at each switch and handed to the popup opened by the More button.
	 */
	private String currentUrl;

	private Animation tabAnimation;

	/**
	 * Lazy cache keyed by game id string. It stays null until getInstalledGames first builds it.
	 */
	Map installedGames;

	private ImageView flagIcon;

	public MainPage(Context context, boolean showMyGames) {
		super(context, R.layout.main_page);

		baseUrl = PageRouter.getHtmlBaseUrl(context);
		contentContainer = (ViewGroup) findViewById2(R.id.flContentContainer);

		initBottomNav();
		// topNav must be found before switchPage runs below, because switchPage sets its
		// visibility.
		topNav = (LinearLayout) findViewById2(R.id.llTopNav);

		titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		searchView = (TextView) findViewById2(R.id.main_page_search_tv);
		findViewById2(R.id.main_page_search_tv).setOnClickListener(this);
		findViewById2(R.id.btn_search_keyword).setOnClickListener(this);

		findViewById2(R.id.btnMore).setOnClickListener(this);
		findViewById2(R.id.nav_logo).setOnClickListener(this);
		strageIcon = (ImageView) findViewById2(R.id.ivStrageIcon);
		flagIcon = (ImageView) findViewById2(R.id.ivFlagIconDiscovery);
		// Loads gameInfo and both mark objects before any message handler or refreshStrageIcon
		// reads them.
		loadUserState();
		homePage = new MainHomePanel(context);
		// Passes Boolean true as the home page's load data. checkedTabId is set just after so the
		// first switchTab call knows home is checked.
		switchPage(homePage, true, R.string.main_page_home);
		checkedTabId = R.id.rbBottomHome;

		initTabAnimation();
		// Every registration here is undone by unregisterAll in onRelease.
		eventBus.register(EventType.DISCOVERY_FLAG_SHOW_STATE, this);
		eventBus.register(EventType.NOTIFICATIONS_TO_SHOW_TYPE_1, this);
		eventBus.register(EventType.NOTIFICATIONS_TO_SHOW_TYPE_2, this);
		eventBus.register(EventType.JUMP_TO_MY_GAMES_ALL_GAMES_PAGE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		eventBus.register(EventType.UPDATE_GAME_INFO, this);
		eventBus.register(EventType.HIDE_STRATEGIES_MARKED_ICON, this);
		eventBus.register(EventType.HIDE_GIFT_MARKED_ICON, this);
		eventBus.register(EventType.PACKAGE_INSTALLED, this);
		eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
		eventBus.register(EventType.REFRESH_CATE_KEY_WORD, this);

		// Replaces home with the my-games page, which also checks its radio button. This works
		// because bottomNav was set up earlier.
		if (showMyGames) {
			showMyGame(0);
		}

		DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
		if (hasDiscoveryFlag()) {
			flagIcon.setVisibility(View.VISIBLE);
		} else {
			flagIcon.setVisibility(View.GONE);
		}

	}

	private void initTabAnimation() {
		// 初始化1.3倍缩放动画
		tabAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 添加弹跳插值器
		tabAnimation.setInterpolator(new OvershootInterpolator());
		// Lasts 200 ms. With the overshoot interpolator the scale briefly passes 1.3 before
		// settling there.
		tabAnimation.setDuration(200);
	}

	static {
		TAB_IDS_BY_NAME.put("main", R.id.rbBottomHome);
		TAB_IDS_BY_NAME.put("rank", R.id.rbBottomCategories);
		TAB_IDS_BY_NAME.put("discovery", R.id.rbBottomDiscovery);
		TAB_IDS_BY_NAME.put("mygame", R.id.rbBottomUserCenter);
	}

	/**
	 * Each radio button gets a click listener rather than the group getting a change listener, so
	 * tapping the tab that is already checked still reaches onClick and switchTab.
	 */
	private void initBottomNav() {
		bottomNav = (RadioGroup) findViewById2(R.id.rgBottomNav);
		bottomNav.findViewById(R.id.rbBottomHome).setOnClickListener(this);
		bottomNav.findViewById(R.id.rbBottomCategories).setOnClickListener(this);
		bottomNav.findViewById(R.id.rbBottomUserCenter).setOnClickListener(this);
		bottomNav.findViewById(R.id.rbBottomDiscovery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvHeaderBarTitle:
			initServices();
			break;
		case R.id.btnMore:
			PopupManager.getInstance().showWithTitle(context2, topNav, currentUrl);

			break;

		case R.id.nav_logo:
			initServices();
			break;

		case R.id.main_page_search_tv:
			openSearch(false, 1);
			break;

		case R.id.btn_search_keyword:
			openSearch(true, 2);
			break;
		case R.id.rbBottomHome:
			switchTab("main", null, false);
			break;
		case R.id.rbBottomCategories:
			// refresh=true only reaches the page through the rank URL's query string, and
			// switchTab builds that URL only on first creation, on a re-tap or on a forced reload.
			JSONObject args = new JSONObject();
			JsonUtils.put(args, "refresh", true);
			switchTab("rank", args, false);
			break;
		case R.id.rbBottomDiscovery:
			StatisticsManager.getInstance().addStat("tab_discovery```");
			switchTab("discovery", null, false);
			break;
		case R.id.rbBottomUserCenter:
			switchTab("mygame", null, false);
			break;
		}
	}

	public void initServices() {
		// A title or logo tap acts only when the current page is scrolled away from the top. Home and
		// rank reset their scroll; the other pages re-enter their own tab.
		if (currentPage != null && currentPage instanceof WebEventReceiver
				&& ((WebEventReceiver) currentPage).isScrolledDown()) {
			if (currentPage == rankPage || currentPage == homePage) {
				currentPage.resetScroll();
			} else {
				// tabNameOf returns "" for a page outside the four tabs. switchTab then matches no
				// branch and only re-checks checkedTabId.
				switchTab(tabNameOf(currentPage), null, false);
			}
		}

	}

	private String tabNameOf(BaseInflatedView currentPage) {
		if (currentPage == homePage)
			return "main";
		if (currentPage == rankPage)
			return "rank";
		if (currentPage == discoveryPage)
			return "discovery";
		if (currentPage == myGamePage)
			return "mygame";
		return "";
	}

	/**
	 * Hands the keyword at currentAdIndex to the search page, or null when there are no keywords.
	 * It sets autoSearch on that same list element, so the flag persists until the next call. A
	 * type of 1 means the home search box and 2 the category-list button. Any other type leaves
	 * the stat code empty. For example, tapping btn_search_keyword with three keywords and
	 * currentAdIndex 2 marks keyword 2 for auto search, posts the page switch and records
	 * btn_search/flbd_ss plus an ad_click.
	 */
	private void openSearch(boolean willAutoSearch, int type) {
		ArrayList searchKeywords = app.getSearchKeywords();
		int count = searchKeywords.size();
		AdKeyword keyword = null;
		if (count > 0) {
			keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
			keyword.autoSearch = willAutoSearch;
		}
		eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SEARCH_VIEW, keyword), 3);
		if (willAutoSearch) {
			String click = "";
			switch (type) {
			case 1:// 首页
				click = "sy_ss";
				break;
			case 2:// 分类榜单
				click = "flbd_ss";
				break;
			}
			if (keyword != null) {
				StatisticsManager.getInstance().addStat("btn_search", click, keyword.adWord, "");
				StatReporter.sendFullStat(null, "ad_click", "ss_mrgjc", keyword.adWord, "",
						String.valueOf(keyword.admId), String.valueOf(keyword.adpId));
			}
		} else {
			String newsearch = "";
			switch (type) {
			case 1:// 首页
				newsearch = "sy";
				break;
			case 2:// 分类榜单
				newsearch = "flbd";
				break;
			}
			if (keyword != null) {
				StatisticsManager.getInstance().addStat("btn_newsearch", newsearch, keyword.adWord, "");
			}
		}
	}

	/**
	 * If my games is already shown, it only scrolls back to the top. Otherwise it checks the
	 * radio, creates the page on first use and switches to it with no load data or title.
	 */
	private void showMyGame(int tabIndex) {
		if (currentPage != myGamePage) {
			bottomNav.check(R.id.rbBottomUserCenter);
			checkedTabId = R.id.rbBottomUserCenter;
			if (myGamePage == null) {
				myGamePage = new PlayGamesPage(context2);
			}
			switchPage(myGamePage, null, 0);
		} else {
			currentPage.resetScroll();
		}
	}

	/**
	 * The load data depends on the caller: null, a URL string, or Boolean.TRUE from the
	 * constructor. A titleRes of 0 clears the title.
	 */
	private void switchPage(BaseInflatedView factory, Object loadData, int titleRes) {
		if (currentPage != null) {
			// The outgoing page is released before its view is detached.
			currentPage.onRelease();
		}
		if (factory == homePage) {
			topNav.setVisibility(View.GONE);
		} else {
			topNav.setVisibility(View.VISIBLE);
		}
		// The container holds at most one child, so removing index 0 drops the previous page.
		if (contentContainer.getChildCount() > 0) {
			contentContainer.removeViewAt(0);
		}
		contentContainer.addView(factory.getRootView());
		// This runs before currentPage is reassigned, so it checks the outgoing page, including
		// when my games is re-entered.
		if (currentPage == myGamePage) {
			app.clearFromNotificationKeys();
		}
		currentPage = factory;
		currentUrl = factory.getCurrentUrl();
		factory.onLoadData(loadData);
		// Records the new page's class name with the app on every switch.
		app.setFromPage(currentPage.getClass().getName());
		if (titleRes != 0) {
			titleView.setText(context2.getResources().getString(titleRes));
		} else {
			titleView.setText("");
		}
	}

	/**
	 * tabIndex is 1-based in args and defaults to 1. For example, {"tabIndex":3} gives 2 and null
	 * args give 0.
	 */
	public void switchTab(String pageId, JSONObject args, boolean forceReload) {
		int tabIndex = JsonUtils.getInt(args, "tabIndex", 1) - 1;
		String argsStr = AppUtils.toQueryString(args);
		if ("main".equals(pageId)) {
			String url = null;
			// Tapping home while already on home, or before any page exists, reloads it with
			// baseUrl + "/index.html". Coming from another tab, it draws a new keyword, reports
			// ad_show and switches without reloading.
			if (currentPage == null || currentPage == homePage) {
				url = baseUrl + "/index.html";
				switchPage(homePage, url, R.string.main_page_home);
			} else {
				checkedTabId = R.id.rbBottomHome;
				ArrayList searchKeywords = app.getSearchKeywords();
				int count = searchKeywords.size();
				if (count > 0) {
					currentAdIndex = new Random().nextInt(count);
					AdKeyword keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
					StatReporter.sendFullStat(null, "ad_show", "ss_mrgjc", keyword.adWord, "",
							String.valueOf(keyword.admId), String.valueOf(keyword.adpId));
				}
				switchPage(homePage, null, R.string.main_page_home);
			}

			titleView.setVisibility(View.VISIBLE);
			findViewById2(R.id.ryEdittext).setVisibility(View.GONE);
			StatisticsManager.getInstance().addStat("tab_index```");
		} else if ("rank".equals(pageId)) {
			String url = null;
			// The URL is built only on a forced reload, a re-tap of rank or the first creation.
			// Otherwise it stays null and the cached page keeps its content.
			if (forceReload || currentPage == rankPage || rankPage == null) {
				url = baseUrl + "/rank.html" + argsStr;
			}
			// The stat and page creation run only when entering rank from another page, not on a
			// re-tap.
			if (currentPage != rankPage) {
				checkedTabId = R.id.rbBottomCategories;
				if (rankPage == null) {
					rankPage = new CategoryRankPage(context2);
				}
				StatisticsManager.getInstance().addStat("tab_categorylist```");
			}
			// Rank shows the search box in place of the title.
			titleView.setVisibility(View.GONE);
			findViewById2(R.id.ryEdittext).setVisibility(View.VISIBLE);
			switchPage(rankPage, url, R.string.main_page_cat);
			// Each switch into rank, re-taps included, draws a new keyword, puts it in the search
			// box and reports ad_show.
			ArrayList searchKeywords = app.getSearchKeywords();
			int count = searchKeywords.size();
			if (count > 0) {
				currentAdIndex = new Random().nextInt(count);
				AdKeyword keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
				searchView.setText(keyword.adWord);
				StatReporter.sendFullStat(null, "ad_show", "ss_mrgjc", keyword.adWord, "",
						String.valueOf(keyword.admId), String.valueOf(keyword.adpId));
			}
		} else if ("category".equals(pageId)) {
		} else if ("discovery".equals(pageId)) {
			// Created on first use. A titleRes of 0 leaves the header title blank.
			if (discoveryPage == null) {
				discoveryPage = new DiscoveryPage(context2);
			}
			switchPage(discoveryPage, null, 0);
			checkedTabId = R.id.rbBottomDiscovery;
			titleView.setVisibility(View.VISIBLE);
			findViewById2(R.id.ryEdittext).setVisibility(View.GONE);
		} else if ("mygame".equals(pageId)) {
			showMyGame(tabIndex);
			titleView.setVisibility(View.VISIBLE);
			findViewById2(R.id.ryEdittext).setVisibility(View.GONE);
			StatisticsManager.getInstance().addStat("tab_mygame```");
		}
		bottomNav.check(checkedTabId);
	}

	/**
	 * Only the page currently shown gets lifecycle calls. Cached pages that are not shown get
	 * none.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (currentPage != null)
			currentPage.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (currentPage != null)
			currentPage.onStop();
	}

	@Override
	public void onLoadData(Object arg) {
		if (currentPage != null) {
			currentPage.onLoadData(arg);
		}

	}

	/**
	 * Only the current page is released here. The other cached pages get no onRelease from this
	 * method.
	 */
	@Override
	public void onRelease() {
		if (currentPage != null)
			currentPage.onRelease();
		eventBus.unregisterAll(this);
	}

	@Override
	public void onHidden() {
		if (currentPage != null)
			currentPage.onHidden();
	}

	/**
	 * On the rank page, the keyword at currentAdIndex is reported as shown again every time this
	 * page reappears.
	 */
	@Override
	public void onShown(Object arg) {
		if (currentPage != null) {

			currentPage.onShown(arg);
			if (currentPage == rankPage) {
				ArrayList searchKeywords = app.getSearchKeywords();
				if (searchKeywords.size() > 0) {
					AdKeyword keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
					StatReporter.sendFullStat(null, "ad_show", "ss_mrgjc", keyword.adWord, "",
							String.valueOf(keyword.admId), String.valueOf(keyword.adpId));
				}
			}

		}
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
		case NOTIFICATIONS_TO_SHOW_TYPE_1:
			// 无参数，空参数传递null
			AppUtils.switchToTab("download_upgrade", 1, null, null);
			break;

		// This goes straight to switchPage, so checkedTabId, the title and the search box keep
		// their previous state.
		case NOTIFICATIONS_TO_SHOW_TYPE_2:
			switchPage(homePage, null, R.string.main_page_home);
			bottomNav.check(R.id.rbBottomHome);
			break;

		case JUMP_TO_MY_GAMES_ALL_GAMES_PAGE:
			showMyGame(0);
			break;

		// msg.obj is expected as a JSON string. If it fails to parse, the stored game info is used
		// instead.
		case UPDATE_GAME_INFO:
			try {
				gameInfo = new JSONObject((String) msg.obj);
			} catch (JSONException e) {
				gameInfo = ShareHelper.getGameInfo(app);
			}
			refreshStrageIcon();
			break;

		// Stores the game entry's current JSON text under its id. hasUnreadGifts later passes
		// these marks to AppUtils.isModifyTimeNewer.
		case HIDE_STRATEGIES_MARKED_ICON:
			Integer pId = (Integer) msg.obj;
			try {
				if (gameInfo.has(pId + "")) {
					JSONObject gi = gameInfo.getJSONObject(pId + "");
					readMarks.put(pId + "", gi.toString());
					app.setStrategiesClicked(readMarks);
				}
			} catch (JSONException e) {
				Logger.logError(e);
			}

			refreshStrageIcon();
			break;

		// Records the click time and sets hasIncrKa to 0 in a freshly read copy of the stored game
		// info, then saves it. The in-memory gameInfo keeps its old value until it is reloaded.
		case HIDE_GIFT_MARKED_ICON:
			pId = (Integer) msg.obj;
			try {
				if (gameInfo.has(pId + "")) {
					giftMarks.put(pId + "", System.currentTimeMillis());
					app.setGiftClicked(giftMarks);

					JSONObject gameInfos = ShareHelper.getGameInfo(app);
					JSONObject gameInfo1 = gameInfos.getJSONObject(pId + "");
					gameInfo1.put("hasIncrKa", 0);
					ShareHelper.saveGameInfo(app, gameInfos.toString());

				}
			} catch (JSONException e) {
				Logger.logError(e);
			}
			refreshStrageIcon();
			break;
		// The flag is re-read from preferences, not taken from the message.
		case DISCOVERY_FLAG_SHOW_STATE:
			// 显示发现-新标签
			if (hasDiscoveryFlag()) {
				flagIcon.setVisibility(View.VISIBLE);
			} else {
				flagIcon.setVisibility(View.GONE);
			}
			break;
		case PACKAGE_UNINSTALLED:
			// The cache is updated first, so refreshStrageIcon below no longer counts the removed
			// game.
			InstalledGameInfo deletedInfo = (InstalledGameInfo) msg.obj;
			if (deletedInfo != null) {
				// The key is the game id as a string, matching getInstalledGames.
				removeInstalledGame(String.valueOf(deletedInfo.gameId));
				loadUserState();
				refreshStrageIcon();
			}
			break;
		case PACKAGE_INSTALLED:
			// msg.obj is expected to be a Bundle carrying the InstalledGameInfo under
			// installed_game_info.
			Bundle data = (Bundle) msg.obj;
			InstalledGameInfo ig = data.getParcelable("installed_game_info");
			if (ig != null) {
				addInstalledGame(String.valueOf(ig.gameId), ig);
				loadUserState();
				refreshStrageIcon();
			}
			break;
		// The search panel is told to refresh even when the keyword list is empty.
		case REFRESH_CATE_KEY_WORD:
			ArrayList searchKeywords = app.getSearchKeywords();
			int count = searchKeywords.size();
			if (count > 0) {
				currentAdIndex = new Random().nextInt(count);
				AdKeyword keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
				searchView.setText(keyword.adWord);
			}
			app.getEventBus().post(EventType.REFRESH_SEARCH_PANEL_KEY_WORD, (Object) null);
			break;
		}
	}

	private void refreshStrageIcon() {
		if (hasUnreadGifts()) {
			strageIconState = STATE_VISIBLE;
			strageIcon.setVisibility(View.VISIBLE);
		} else {
			strageIconState = STATE_HIDDEN;
			strageIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true at the first installed game that needs a gift update or whose strategy modify
	 * time is newer than its read mark. Entries for games that are not installed are deleted from
	 * stored info, but this gameInfo object is left as it is. Because the scan stops at the first
	 * hit, later uninstalled entries are not pruned in that call. A JSONException ends the scan
	 * and gives false.
	 */
	private boolean hasUnreadGifts() {
		if (gameInfo == null || gameInfo.length() < 1)
			return false;
		try {
			for (Iterator keys = gameInfo.keys(); keys.hasNext();) {
				String pId = (String) keys.next();
				JSONObject gi = gameInfo.getJSONObject(pId);
				if (getInstalledGames().containsKey(pId)) {
					if (AppUtils.needsIncrKaUpdate(giftMarks, gi, pId) || AppUtils.isModifyTimeNewer(readMarks, gi, pId)) {
						return true;
					}
				} else {
					// remove this app
					ShareHelper.removeGameById(app, Integer.parseInt(pId));
				}
			}
		} catch (JSONException e) {
			Logger.logError(e);
		}
		return false;
	}

	@Override
	public boolean handleBackPressed() {
		// With no page shown, the press is left unhandled.
		if (currentPage != null) {
			return currentPage.handleBackPressed();
		}
		return false;
	}

	@Override
	public void onPause() {
		if (currentPage != null) {
			currentPage.onPause();
			// Leaving home or rank reports ad_show again for the keyword at currentAdIndex.
			if (currentPage == rankPage || currentPage == homePage) {
				ArrayList searchKeywords = app.getSearchKeywords();
				if (searchKeywords.size() > 0) {
					AdKeyword keyword = (AdKeyword) searchKeywords.get(currentAdIndex);
					StatReporter.sendFullStat(null, "ad_show", "ss_mrgjc", keyword.adWord, "",
							String.valueOf(keyword.admId), String.valueOf(keyword.adpId));
				}
			}
		}
	}

	@Override
	public void onResume() {
		if (currentPage != null)
			currentPage.onResume();
	}

	/**
	 * Replaces all three objects, so later marks and lookups use the freshly loaded copies.
	 */
	private void loadUserState() {
		gameInfo = ShareHelper.getGameInfo(app);
		readMarks = app.getStrategiesClicked();
		giftMarks = app.getGiftClicked();
	}

	/**
	 * Built once from the config manager's map and re-keyed by game id string to match gameInfo
	 * keys. After that, only the add and remove helpers change it.
	 */
	private Map getInstalledGames() {
		if (installedGames == null) {
			installedGames = new HashMap();
			Map items = app.getConfigManager().getGameInfoMap();
			if (items != null) {
				for (Object o : items.values()) {
					InstalledGameInfo i = (InstalledGameInfo) o;
					installedGames.put(String.valueOf(i.gameId), i);
				}
			}

		}
		return installedGames;
	}

	/**
	 * Does nothing before the cache is built. The first getInstalledGames call then reads the
	 * config directly.
	 */
	private void removeInstalledGame(String id) {
		if (installedGames != null) {
			installedGames.remove(id);
		}
	}

	private void addInstalledGame(String id, InstalledGameInfo info) {
		if (installedGames != null) {
			installedGames.put(id, info);
		}
	}

	/**
	 * Returns true if any entry has effectType 1, flagNum above 0 and flagType 1 or 2. Values are
	 * compared through toString, so a number or a string both match. The sample entry passes:
	 * effectType "1", flagNum 1, flagType "1". A missing preference, "[]", or any parse or lookup
	 * error gives false.
	 */
	private boolean hasDiscoveryFlag() {
		// [{"effectType":1,"flagNum":1,"flagType":1}]
		String discoveryInfoStr = NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_key_discovery_list", null);
		if ("[]".equals(discoveryInfoStr) || TextUtils.isEmpty(discoveryInfoStr)) {
			return false;
		} else {
			try {
				JSONArray discoveryInfoArr = new JSONArray(discoveryInfoStr);
				for (int i = 0; i < discoveryInfoArr.length(); i++) {
					JSONObject discoveryInfo = discoveryInfoArr.getJSONObject(i);

					String effectType = discoveryInfo.get("effectType").toString();
					int flagNum = Integer.parseInt(discoveryInfo.get("flagNum").toString());
					String flagType = discoveryInfo.get("flagType").toString();

					if (effectType.equals("1") && flagNum > 0) {
						if (flagType.equals("1") || flagType.equals("2")) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
