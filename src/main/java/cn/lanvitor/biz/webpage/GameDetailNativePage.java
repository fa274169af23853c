/*
 * Native game detail screen: it loads a game by the id in its URL and shows a header, a download
 * or play button, and a row of web-view tabs, all kept in step with download, install and follow
 * events. onLoadData parses the URL, opens the detail tab at once and fires request 7101.
 * onRequestFinished then parses the game, builds the remaining tabs and the share data, and runs
 * any opt action carried in the URL. Download state lives in downloadRecord plus the isDownloading
 * and isPaused flags: handleMessage updates them from bus events, refreshDownloadButton turns them
 * into a label and icon, and onDownloadClick reads that label back to choose an action. Follow
 * state sits in isFollowed and the follow button text, and events meant for web content are
 * forwarded to each live tab in pages until onRelease unregisters and destroys them.
 */
package cn.lanvitor.biz.webpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.KeyValue;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.ui.AnimationToast;
import cn.lanvitor.biz.base.ui.CustomViewPager;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.TextProcessBar;
import cn.lanvitor.biz.base.ui.menudrawer.DrawerState;
import cn.lanvitor.biz.base.ui.menudrawer.OnDrawerStateChangeListener;
import cn.lanvitor.biz.base.ui.menudrawer.SlidingDrawer;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.biz.menu.FollowStateCallback;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.menu.ShareCallback;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.pullup.DecimalUtils;
import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.biz.search.SearchViewPage;
import cn.lanvitor.biz.search.SearchResultPage;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.MemoryInfo;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.net.request.ApiRequests;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, drawer, share-menu, follow-menu, web-event, request and message listener,
 * so every callback below works on the same fields.
 */
public class GameDetailNativePage extends BaseBrowserController implements View.OnClickListener, OnDrawerStateChangeListener, ShareCallback, FollowStateCallback, WebEventReceiver, RequestListener, MessageListener {

	/**
	 * Game id as text, taken from the URL's gameId parameter; the retry request and the tab-click
	 * stats use it.
	 */
	String gameId;

	/**
	 * Tab bar bound to viewPager and the tab layout in the constructor; tabs are added to it in
	 * onRequestFinished and selected through selectTab and selectTabIndex.
	 */
	TabBar tabController = null;

	CustomViewPager viewPager = null;
	SlidingDrawer drawer = null;

	Resources resources;
	private ScrollAwareWebTab webView;
	/**
	 * Tab web views keyed by tab slot. onLoadData puts the detail tab at key 0. The loops below
	 * read keys 0 to size - 1, so they reach every tab only while the keys stay contiguous from 0.
	 */
	SparseArray pages = new SparseArray<>();
	private ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(this);
	private PagerAdapter pagerAdapter = new TabWebPagerAdapter(this);

	// ///////////////////////新的统计相关信息////////////////////
	private String url;
	/**
	 * Holds a1, a2, a3, action, ada1 and adpId copied from the URL by initStatInfo; it is sent
	 * as-is when neither sourceId nor statFrom applies.
	 */
	StatInfo statInfo;
	/**
	 * Built once in initStatInfo. updateStatAction replaces it with a rewritten copy on each
	 * download click.
	 */
	private Object statParams; // 统计参数
	private String statFrom;// 页面点击的入口
	/**
	 * The value -1 means no source. Other values send open, install and enter-game reports through
	 * InterestManager, except that 3 is also excluded for open and install.
	 */
	private int sourceId = -1;// 来源ID
	private String tabTag;// 跳转到详情页的指定tab
	/**
	 * When true, a 下载 click reports a1 xqy_all_yxsw_swjs, whatever entry point was detected.
	 */
	private boolean isSpecialDownload;

	private RelativeLayout guideToast;// 引导提示
	Button followButton;// 关注按钮
	private View tabShadow;// tab阴影
	private GameDetailShareMenu shareMenu; // 分享菜单
	private View headerView;

	/**
	 * 下载相关属性
	 */
	private Button downloadButton;// 下载按钮
	private TextProcessBar downloadProgress;// 下载进度条
	/**
	 * Second bar, used for the 即将开放 state and for the raw percent while progress is 1;
	 * refreshDownloadButton shows only one of the two bars at a time for the labels it handles.
	 */
	private TextProcessBar downloadProgressAlt;
	private LinearLayout playButton;// 开始游戏按钮
	private TextView titleView;
	/**
	 * Set once a download record exists for this game. It selects between the record-driven branch
	 * and the installed-package branch of refreshDownloadButton.
	 */
	private boolean isDownloading = false;// 是否正在下载
	/**
	 * Set only by the retry event. Together with speed 300 it turns the label into 暂停, and every
	 * other matching event clears it.
	 */
	private boolean isPaused = false;
	/**
	 * Play type from GameInfo.resolvePlayType: 1 runs the download flow, 0 shows 即将开放, and any
	 * other value shows 进入游戏, although only 2 opens serverUrl on click.
	 */
	private int gameType;
	GameInfo gameInfo;

	/**
	 * Extraction percent taken from the PACKAGE_EXTRACTING_DATA_PACKAGE bundle; it is shown only
	 * while downloadRecord.progress is 6.
	 */
	private double downloadProgressValue = 0;// 解压进度

	/**
	 * Record for this game's package. downloadUrl holds the package name, and events are matched
	 * to this record on gameId plus downloadUrl.
	 */
	private DownloadRecord downloadRecord;
	private String demoPackage;
	private boolean hasDemo;
	private int orientation = 0;
	/**
	 * Last result of PackageStateHelper.getPackageState. Only "0", "300", "200" and "301" get a
	 * label in refreshDownloadButton.
	 */
	private String playStateCode = "0";
	private MemoryInfo memoryInfo;

	/**
	 * Wires the layout's views and listeners but loads no data. onLoadData and the 7101 response
	 * must both arrive before any click that reads gameInfo or downloadRecord.
	 */
	public GameDetailNativePage(Context context) {
		super(context, R.layout.game_detail_native_page);
		resources = context.getResources();

		titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		headerView = findViewById2(R.id.game_detail_header);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btnMore).setOnClickListener(this);

		shareMenu = new GameDetailShareMenu();
		// The menu calls back into share here. followAction is set only in onRequestFinished, and
		// only for pages that are not simple.
		shareMenu.shareAction = this;
		StatInfo shareStat = new StatInfo();
		shareStat.a1 = "zq_all";
		shareMenu.statInfo = shareStat;
		tabShadow = findViewById2(R.id.tab_shadow);

		followButton = (Button) findViewById2(R.id.game_detail_button_follow);
		followButton.setOnClickListener(this);
		// Stays invisible until the response shows whether the page is simple.
		followButton.setVisibility(View.INVISIBLE);
		guideToast = (RelativeLayout) findViewById2(R.id.game_detail_guide_toast);
		guideToast.setOnTouchListener(new ConsumeTouchListener(this));
		findViewById2(R.id.game_detail_guide_toast_btn).setOnClickListener(this);

		downloadButton = (Button) findViewById2(R.id.btnDownload);
		downloadProgress = (TextProcessBar) findViewById2(R.id.pbDownloadProgress);

		downloadProgressAlt = (TextProcessBar) findViewById2(R.id.pbDownloadProgress3);
		downloadButton.setOnClickListener(this);

		playButton = (LinearLayout) findViewById2(R.id.btn_play);
		playButton.setOnClickListener(this);

		drawer = (SlidingDrawer) findViewById2(R.id.drawer);
		drawer.setTouchMode(2);
		drawer.setOnDrawerStateChangeListener(this);
		drawer.setDrawerMoveStyle(DrawerState.scroll);

		viewPager = (CustomViewPager) findViewById2(R.id.game_detail_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		tabController = new TabBar(this, this.context);
		tabController.setViewPager(viewPager);
		RelativeLayout tabLayout = (RelativeLayout) findViewById2(R.id.game_detail_layout_tab);
		tabController.setTabContainer(tabLayout);

		// Gives the drawer the pager it wraps; the detail web view is attached later, in
		// onLoadData.
		drawer.setChildViewPager(viewPager);

		// Keeps the window from resizing for the keyboard while this page is open. onHidden and
		// onRelease switch back to ADJUST_RESIZE, and onShown sets this mode again.
		MainActivity.getInstance()
				.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		memoryInfo = new MemoryInfo(this.context);
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
		Logger.info("H5Page#GameDetailNativePage onLoadData");
		// 监听事件
		registerEventListeners();

		// 显示等待框
		showLoading();

		if (data != null) {
			url = (String) data;
			Logger.info("H5Page#GameDetailNativePage url = %s", url);
			// 解析页面参数
			JSONObject params = AppUtils.parseQueryParams(url, false);
			// 需要跳转的tab
			tabTag = params.optString("tabTag", null);

			String id = JsonUtils.getString(params, "gameId");
			gameId = id;
			String baseUrl = PageRouter.getHtmlBaseUrl(context);
			webView = new ScrollAwareWebTab(this, context);
			// The detail tab is created before the response, so its page starts loading at once;
			// it is stored as pages key 0 and handed to the drawer.
			webView.loadResolvedUrl(baseUrl + "/game/info.html?gameId=" + gameId);
			pages.put(0, webView);
			drawer.setChildWebView(webView);
			initStatInfo(params, id);

			// Integer.valueOf throws NumberFormatException for a missing or non-numeric gameId,
			// which ends onLoadData before the request is sent.
			isFollowed = InterestManager.getInstance().isInterested(Integer.valueOf(id).intValue());

			followButton.setText(isFollowed ? "取消关注" : "关注");

			// The response arrives in onRequestFinished as type 7101, or in onRequestError. The
			// same request is sent again when the full-screen error view is tapped.
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.getCombinedBatch7101(id), this);
		}
	}

	/**
	 * Types with no case in handleMessage, such as WEBVIEW_EVENT_SHOW_SLIDE_SHOW, reach the
	 * superclass through its default branch. All registrations are dropped by unregisterAll in
	 * onRelease.
	 */
	private void registerEventListeners() {
		eventBus.register(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW,
				this);
		eventBus.register(EventType.FOLLOW_STATE_CHANGE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK,
				this);
		eventBus.register(EventType.PACKAGE_INSTALLED, this);
		eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL,
				this);// 下载完成之后，进入静默安装
		eventBus.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE,
				this);// 安装成功之后，解压数据包
		eventBus.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE,
				this);// 静默安装失败，取消安装状态
		eventBus.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE,
				this);// 解压数据包的进度
		eventBus.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PENDING, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH,
				this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RESUME, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RETRY, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_ERROR, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE,
				this);
		eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE,
				this);
		eventBus.register(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL,
				this);

		eventBus.register(EventType.PAGE_SWITCH_TAB, this);
		eventBus.register(EventType.DEMO_FINISH_BEGIN_DOWNLOAD,
				this);
	}

	/**
	 * Copies the stat fields from the URL and builds statParams from a btn_down entry plus an
	 * ad_down entry; that second entry is null unless adpId is non-empty.
	 */
	private void initStatInfo(JSONObject params, String gameId) {
		statInfo = new StatInfo();
		statInfo.a1 = JsonUtils.getString(params, "a1");
		statInfo.a2 = JsonUtils.getString(params, "a2");
		statInfo.a3 = JsonUtils.getString(params, "a3");
		statInfo.action = JsonUtils.getString(params, "action");
		statInfo.ada1 = JsonUtils.getString(params, "ada1");
		statInfo.adpId = JsonUtils.getString(params, "adpId");

		// For example, an a1 of "abc" gives statFrom "xqy_abc", while an empty or missing a1 gives
		// "xqy". onClick can later fill an empty statFrom from preferences.
		if (TextUtils.isEmpty(statInfo.a1)) {
			statFrom = "xqy";
		} else {
			statFrom = "xqy_" + statInfo.a1;
		}

		StatisticsManager.getInstance().addStat("detail_game", statInfo.a1,
				gameId, "");// 进入游戏详情页
		statParams = StatReporter.toJsonArray(new Object[] {
				StatReporter.buildStatJson("btn_down", statFrom, "" + gameId, ""),
				StringUtils.isNotEmpty(statInfo.adpId)
						? StatReporter.buildStatJson("ad_down", statInfo.ada1, "" + gameId, null,
								String.valueOf(statInfo.adPosition), String.valueOf(statInfo.adpId))
						: null });
	}

	/**
	 * Parses the stored URL again. It runs only after the response, because both branches read
	 * gameInfo; any other opt value does nothing.
	 */
	private void handleOptAction() {
		JSONObject params = AppUtils.parseQueryParams(url, false);
		String opt = JsonUtils.getString(params, "opt");
		if (StringUtils.isEqual("follow", opt)) {

			handleFollowOpt(params);

		} else if (StringUtils.isEqual("download", opt)) {

			handleDownloadOpt(params);
		}
	}

	/**
	 * With no ucid, the follow runs as a normal tap. With a ucid, it goes through a login prompt
	 * whose callback receives promptParams.
	 */
	private void handleFollowOpt(JSONObject params) {
		hideFollowTip();
		String ucId = JsonUtils.getString(params, "ucid");
		String nickname = JsonUtils.getString(params, "nickName");
		if (!StringUtils.isEmpty(nickname)) {
			// The one-argument URLDecoder.decode uses the platform default charset.
			nickname = URLDecoder.decode(nickname);
		}
		if (StringUtils.isEmpty(ucId)) {
			doFollow();
		} else {
			PromptParams promptParams = new PromptParams(1);
			promptParams.setTitle(context.getResources().getString(R.string.login));
			promptParams.setMessage(context.getResources().getString(R.string.login));
			promptParams.setMessage("uc");
			promptParams.setFooter(ucId);
			StatInfo statInfo = new StatInfo();
			statInfo.a1 = "gz";
			promptParams.setItem(statInfo);
			// ucId is known to be non-empty here, so only the login state decides: a logged-out
			// user gets FollowCallback, a logged-in user gets the KeyValue login with
			// UnfollowCallback.
			if (!StringUtils.isEmpty(ucId) && !AccountComponent.getInstance().isLogined()) {
				StatisticsManager.getInstance().addStat("btn_signindialog",
						promptParams.getItemTitle(), "", "");
				AccountComponent.getInstance().login(new FollowCallback(this, promptParams));
			} else {
				KeyValue keyValue = new KeyValue();
				keyValue.setKey(context.getResources().getString(R.string.follow));
				keyValue.setValue(nickname);
				AccountComponent.getInstance().login(context, new UnfollowCallback(this, promptParams), keyValue);
			}
		}
	}

	/**
	 * Starts the download through sendStat. The stat payload depends on whether
	 * pref_key_from_search_action is non-zero, meaning the user came from search.
	 */
	private void handleDownloadOpt(JSONObject params) {
		int fromSearchAction = app.getPrefs().getInt(
				"pref_key_from_search_action", 0);
		Object statParams = this.buildStatParams(statInfo.action, statInfo.a1,
				statInfo.a2, statInfo.a3, fromSearchAction);
		sendStat(gameInfo.getGameInfo().getJson(), statParams);
	}

	/**
	 * 根据传入的参数统计参数
	 * 
	 * @param action
	 * @param a1
	 * @param a2
	 * @param a3
	 * @param fromSearchAction
	 */
	private Object buildStatParams(String action, String a1, String a2,
			String a3, int fromSearchAction) {
		// The default branch is taken only for an a1 that is exactly the empty string or for a
		// non-zero fromSearchAction; a null a1 still builds from the given fields. The default
		// branch wraps this page's statParams under statInfo and then blanks a3 for search-origin
		// entries.
		Object statParams = null;
		if (!"".equals(a1) && fromSearchAction == 0) {
			statParams = StatReporter.buildStatJson(action, a1, a2, a3);
		} else {
			JSONObject object = new JSONObject();
			JsonUtils.put(object, "statInfo", this.statParams);
			statParams = StatReporter.buildDefaultStat(object);
			this.stripSensitiveFields(statParams);
		}
		return statParams;
	}

	/**
	 * 清空搜索来源统计中的a3参数
	 * 
	 * @param statParams
	 */
	private void stripSensitiveFields(Object statParams) {
		// Changes the JSON in place. Any array entry, or the single object, whose a1 is ss_rc or
		// ss_mrgjc gets an empty a3; other types pass through untouched.
		if (statParams instanceof JSONArray) {
			JSONArray statParamsArray = ((JSONArray) statParams);
			for (int i = 0; i < statParamsArray.length(); i++) {
				JSONObject object = JsonUtils.getJSONObject(statParamsArray, i);
				if (StringUtils.isEqual("ss_rc",
						JsonUtils.getString(object, "a1"))
						|| StringUtils
								.isEqual("ss_mrgjc",
										JsonUtils.getString(object, "a1"))) {
					JsonUtils.put(object, "a3", "");
				}
			}
		}
		if (statParams instanceof JSONObject) {
			JSONObject object = ((JSONObject) statParams);
			if (StringUtils.isEqual("ss_rc",
					JsonUtils.getString(object, "a1"))
					|| StringUtils
							.isEqual("ss_mrgjc",
									JsonUtils.getString(object, "a1"))) {
				JsonUtils.put(object, "a3", "");
			}
		}
	}

	/**
	 * Despite its name, this creates a DownloadTaskStarter with the game JSON and the stat params
	 * and hands it to TaskExecutor.
	 */
	private void sendStat(final JSONObject gameInfo, final Object statParams) {
		DownloadTaskStarter downloadTaskStarter = new DownloadTaskStarter(
				this, gameInfo, statParams);
		TaskExecutor.execute(downloadTaskStarter);
	}

	/**
	 * Returns false when either record is null. It compares gameId by value and downloadUrl by
	 * reference first, then by equals.
	 */
	private boolean isCurrentRecord(DownloadRecord record) {
		return record != null && downloadRecord != null
				&& record.gameId == downloadRecord.gameId
				&& (record.downloadUrl == downloadRecord.downloadUrl
						|| record.downloadUrl.equals(downloadRecord.downloadUrl));
	}

	/**
	 * Logs the tap, then follows directly when logged in without the login flag. Otherwise it
	 * opens login with FollowRefreshCallback. It needs gameInfo to be loaded.
	 */
	final void doFollow() {
		StatisticsManager.getInstance().addStat("btn_bookonlinegame", "xqy_xq",
				gameInfo.getBaseInfo().getString("gameId"), "");
		if (!AccountComponent.getInstance().isLogined()
				|| AccountComponent.getInstance().isLoginFlagSet()) {
			PromptParams promptParams = new PromptParams(1);
			promptParams.setTitle(context.getResources().getString(R.string.login));
			promptParams.setMessage(context.getResources().getString(
					R.string.follow_login_notice));
			promptParams.setMessage("floatview");
			StatInfo statInfo = new StatInfo();
			statInfo.a1 = "gz";
			promptParams.setItem(statInfo);
			StatisticsManager.getInstance().addStat(
					"btn_signindialog", "gz",
					"", "");
			AccountComponent.getInstance().login(new FollowRefreshCallback(this, promptParams));
		} else {
			followGame();
		}
	}

	/**
	 * 关注游戏
	 */
	final void followGame() {

		// Builds the follow entry from gameInfo, falling back to -1 and empty strings. The button
		// is disabled and reads 关注中... until FollowActionListener is called.
		FollowGame info = new FollowGame();
		info.title = gameInfo.getBaseInfo().getString("gameName", "");
		info.summary = context.getString(R.string.interested_game_no_summary);
		info.iconUrl = gameInfo.getBaseInfo().getString("gameIcon", "");
		info.gameId = gameInfo.getBaseInfo().getInt("gameId", -1);
		info.packageName = gameInfo.getBaseInfo().getString("pkgName", "");
		followButton.setEnabled(false);
		followButton.setText("关注中...");
		InterestManager.getInstance().followGame(info, true,
				new FollowActionListener(this));
	}

	/**
	 * Reads gameId and pkgName from gameInfo, falling back to -1 and empty, and disables the
	 * button. Only the local branch at the end re-enables it within this method.
	 */
	final void unfollowGame() {

		int gameId = gameInfo.getBaseInfo().getInt("gameId", -1);
		String pkgName = gameInfo.getBaseInfo().getString("pkgName", "");
		followButton.setEnabled(false);
		followButton.setText("取消中...");
		// A logged-in guest goes through login first. Users who are not logged in reach the last
		// branch, where the button is restored and the unfollow runs locally straight away.
		if (AccountComponent.getInstance().isLogined()
				&& !AccountComponent.getInstance().isLoginFlagSet()) {
			InterestManager.getInstance().fetchFollowState(context,
					gameId, pkgName, true, new UnfollowActionListener(this));
		} else if (AccountComponent.getInstance().isLogined()
				&& AccountComponent.getInstance().isLoginFlagSet()) {
			PromptParams promptParams = new PromptParams(1);
			promptParams.setTitle(resources.getString(R.string.login));
			promptParams.setMessage(resources.getString(R.string.follow_login_notice));
			promptParams.setMessage("floatview");
			AccountComponent.getInstance().login(new UnfollowRefreshCallback(this, promptParams));
		} else {
			followButton.setEnabled(true);
			followButton.setText("关注");
			InterestManager.getInstance().unfollowGame(context, gameId,
					pkgName, true);
			app.showAnimationsToast(resources.getString(R.string.unfollow_success), null,
					0, 0);
		}
	}

	/**
	 * 更新新统计的动作数据
	 * 
	 * @param downloadText
	 */
	private void updateStatAction(String downloadText) {

		// Rewrites the btn_down entries of statParams before a download. For 下载, a1 is chosen in
		// this order: notification special, notification detail, sourceId, search page;
		// isSpecialDownload then overrides all of them. Any other label becomes btn_upgrade and
		// keeps statFrom. For example, arriving from SearchResultPage with sourceId -1 gives a1
		// xqy_ss and a3 set to the stored search word.
		String tmpAction = "btn_down";
		String tmpA1 = this.statFrom;
		// Reads downloadRecord directly, so this runs only on the gameType 1 path, where
		// parseGameInfo has set it.
		String tmpA2 = String.valueOf(this.downloadRecord.gameId);
		String tmpA3 = "";

		// 更新 statParms a1(fromWhichSence) a2(gameId) a3(keyWordId) 参数
		boolean fromDetail = app.getPrefs().getBoolean(
				"pref_key_from_notifictions_detail", false);
		boolean fromSpecial = app.getPrefs().getBoolean(
				"pref_key_from_notifictions_special", false);
		int fromNotifictionsId = app.getPrefs().getInt(
				"pref_key_from_notifictions_id", 0);
		if ("下载".equals(downloadText)) {
			if (fromSpecial) {
				tmpA1 = "xqy_zt_xx";
				tmpA3 = String.valueOf(fromNotifictionsId);
			} else if (fromDetail) {
				tmpA1 = "xqy_xx";
				tmpA3 = String.valueOf(fromNotifictionsId);
			} else {
				if (-1 != sourceId) {
					tmpA1 = InterestManager.getInstance().getStatKey(sourceId);
				} else {
					String fromPage = app.getPrefs().getString(
							"pref_key_from_which_page", "");
					if (SearchViewPage.class.getName().equals(fromPage)
							|| SearchResultPage.class.getName().equals(fromPage)) {
						tmpA1 = "xqy_ss";
						tmpA3 = app.getPrefs().getString(
								"pref_key_search_word_value", "");
					}
				}
			}

			if (isSpecialDownload) {
				tmpAction = "btn_down";
				tmpA1 = "xqy_all_yxsw_swjs";
			}
		} else {
			tmpAction = "btn_upgrade";
		}

		try {
			// Going through toString produces a fresh JSONArray. The rewritten array replaces
			// statParams, so later clicks start from it. If parsing fails, statParams is left
			// unchanged and the download still starts.
			JSONArray statParamsJson = new JSONArray(statParams.toString());
			for (int i = 0; i < statParamsJson.length(); i++) {
				if ("btn_down".equals(statParamsJson.getJSONObject(i).optString(
						"action"))) {
					statParamsJson.getJSONObject(i).put("action", tmpAction);
					statParamsJson.getJSONObject(i).put("a1", tmpA1);
					statParamsJson.getJSONObject(i).put("a2", tmpA2);
					statParamsJson.getJSONObject(i).put("a3", tmpA3);
				}
			}
			statParams = statParamsJson;
		} catch (JSONException e) {
			Logger.error(e);
		}
		// 防止非跟下载相关页面进入时这些属性怪异
		app.getPrefs().edit()
				.putInt("pref_key_from_search_action", 0)
				.commit();
		sendStat(gameInfo.getGameInfo().getJson(), statParams);
	}

	@Override
	public void onClick(View v) {
		// 适配新的统计中调起页面走的是统计的逻辑
		if (statFrom == null || "".equals(statFrom)) {
			statFrom = app.getPrefs().getString(
					"open_game_detail_page_from_which_page", "");
		}

		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			// 隐藏键盘
			JsonUtils.hideSoftInput(context, viewPager.getWindowToken());
			eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			break;
		case R.id.tvHeaderBarTitle:
			// 返回顶部
			if (isScrolledDown()) {
				drawer.closeDrawer(true);
				int index = viewPager.getCurrentItem();
				BrowserTab webview = (BrowserTab) pages.get(index);
				scrollTop(webview, false);
			}
			break;
		case R.id.btnDownload:
			onDownloadClick();
			break;
		// rbButton0 to rbButton4 map to slots 0 to 4 through TabBar.performTabClick.
		case R.id.rbButton0:
			selectTabIndex(0);
			break;
		case R.id.rbButton1:
			selectTabIndex(1);
			break;
		case R.id.rbButton2:
			selectTabIndex(2);
			break;

		case R.id.btnMore:

			PopupManager.getInstance().show(context, headerView, shareMenu);

			break;
		case R.id.game_detail_button_follow:
			onFollowClick();
			break;
		case R.id.rbButton3:
			selectTabIndex(3);

			break;
		case R.id.rbButton4:
			selectTabIndex(4);

			break;
		case R.id.game_detail_guide_toast_btn:
			hideFollowTip();
			break;
		// showNetworkError is passed this page, and a tap on the error view toggles it and sends
		// request 7101 again for the same gameId.
		case R.id.game_detail_loading_fullscreen:

			ViewUtil.toggleNetworkError(
					findViewById2(R.id.game_detail_loading_fullscreen), true);
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.getCombinedBatch7101(gameId), this);
			break;
		default:
			break;
		}
	}

	/**
	 * The direction comes from isFollowed: an unfollow asks for confirmation first, while a follow
	 * runs at once and hides the tip.
	 */
	private void onFollowClick() {
		if (isFollowed) {
			StatisticsManager.getInstance().addStat(
					"btn_unbookonlinegame",
					"xqy_xq",
					"" + gameInfo.getBaseInfo().getString("gameId"), "");// "取消关注"
			showUnfollowDialog();
		} else {
			doFollow();
			hideFollowTip();
		}
	}

	private void showUnfollowDialog() {

		MessageBoxDialog dialogView = new MessageBoxDialog(context);
		dialogView.setTitle("取消关注");
		dialogView.setFirstButtonText("关闭");
		dialogView.setSecondButtonText("确定");
		dialogView.setMessageHtml(context.getString(R.string.unfollow_comfirm_notice));
		dialogView.setListener(new ScrollStateAdapter(this));
		dialogView.showWithOptions(true, false);
	}

	/**
	 * Picks the action from the label last written by refreshDownloadButton, so the label strings
	 * in both methods must match exactly. Labels such as 安装中... or 解压中... lead to no action,
	 * gameType 0 does nothing, and any exception is logged instead of thrown.
	 */
	private void onDownloadClick() {
		try {
			if (gameType == 1) {
				String text = downloadProgress.getText();

				if ("暂停".equals(text)) {
					DownloadHelper.startDownloadById(downloadRecord.gameId,
							downloadRecord.downloadUrl, true);
				} else if ("继续".equals(text) || "重试".equals(text)) {
					DownloadHelper.resumeDownloadById(downloadRecord.gameId,
							downloadRecord.downloadUrl);
				}

				else if ("下载".equals(text) || "升级".equals(text)) {

					updateStatAction(text);
				} else if ("打开".equals(text)) {
					NineGameClientJSBridge.startupApp(app,
							downloadRecord.downloadUrl);

					Calendar cal = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String timeStamp = simpleDateFormat.format(cal.getTime());

					// With sourceId -1 or 3, the report is the backtick-joined btn_open stat of
					// statFrom, gameId and a yyyyMMddHHmmss timestamp, or statInfo when statFrom
					// is empty; other sources report through InterestManager.
					if (-1 != sourceId
							&& 3 != sourceId) {
						InterestManager.getInstance().reportOpenEvent(
								this.sourceId, downloadRecord.gameId);
					} else {
						if (statFrom != null && !"".equals(statFrom)) {
							StatisticsManager.getInstance().addStat("btn_open`" + statFrom +
											"`" + downloadRecord.gameId +
													"`" + timeStamp);
						} else {
							StatReporter.sendStat(statInfo);
						}
					}

				} else if ("安装".equals(text)) {
					// Reads the record from the database again, so the install message carries the
					// stored record rather than the in-memory one, whose byte counts
					// loadDownloadRecord may have summed with the data package. If no row is
					// found, nothing is sent or reported.
					DownloadRecord resultDownloadRecord = DaoFactory
							.getDao(DownloadDao.class).findRecord(downloadRecord.gameId,
									downloadRecord.downloadUrl);

					if (resultDownloadRecord != null) {
						app.getIpcClient().sendMessage(20007, resultDownloadRecord);
						if (-1 != sourceId
								&& 3 != sourceId) {
							InterestManager.getInstance().reportInstallEvent(
									sourceId, this.downloadRecord.gameId);
						} else {
							if (statFrom != null && !"".equals(statFrom)) {
								StatisticsManager.getInstance().addStat("btn_install`" + statFrom +
												"`" + downloadRecord.gameId + "`");
							} else {
								StatReporter.sendStat(statInfo);
							}

						}
					}
				}
			} else if (gameType == 2) {

				// Opens serverUrl in a browser. Every sourceId except -1 reports through
				// InterestManager; unlike open and install, 3 is not excluded here.
				int gameId = gameInfo.getBaseInfo().getInt("gameId", -1);

				AppUtils.openInBrowser(gameInfo.getBaseInfo().getString("serverUrl"));

				if (-1 != this.sourceId) {
					InterestManager.getInstance().reportEnterGameEvent(
							sourceId, gameId);
				} else {
					if (!TextUtils.isEmpty(statFrom)) {
						StatisticsManager.getInstance().addStat("btn_entergame`" + statFrom +
												"`" + gameId + "`");
					} else {
						StatReporter.sendStat(statInfo);
					}

				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 改变Download Button的状态
	 */
	private void refreshDownloadButton() {
		// Derives the label and icon from gameType, isDownloading, downloadRecord.speed, progress
		// and isPaused, then shows one of the two bars. When speed is not 100, speed alone picks
		// the label; otherwise progress does. For example, speed 100, progress 1, startTime 30 and
		// endTime 120 gives 暂停 with the pause icon, and both bars get the percent computed from 30
		// and 120.
		int drawableId = R.drawable.game_detail_btn_icon_start;
		String downloadText = "";

		if (gameType == 1) {

			// Enabled at the start of every gameType 1 redraw, so a handler that needs the button
			// disabled must disable it after calling this method.
			downloadButton.setEnabled(true);

			if (isDownloading) {

				if (downloadRecord.speed != 100) {
					switch (downloadRecord.speed) {
					case 200:

						downloadText = "继续";

						break;
					// 300 is the speed the retry event sets together with isPaused, which gives
					// 暂停; without isPaused the label is 继续.
					case 300:

						if (isPaused) {
							downloadText = "暂停";
							drawableId = R.drawable.game_detail_btn_icon_pause;
						} else {
							downloadText = "继续";
						}

						break;
					case 401:

						downloadText = "安装";
						drawableId = R.drawable.game_detail_btn_icon_install;

						break;
					default:

						downloadText = "重试";

						break;
					}
				} else {
					switch (downloadRecord.progress) {
					case 0:

						downloadText = "暂停";
						drawableId = R.drawable.game_detail_btn_icon_pause;

						break;
					// 下载中...
					case 1:

						downloadText = "暂停";
						drawableId = R.drawable.game_detail_btn_icon_pause;

						double p = JsonUtils.percent(downloadRecord.startTime,
								downloadRecord.endTime);
						downloadProgressAlt.setProgress(p);

						break;

					case 2:

						downloadText = "继续";

						break;

					case 3:

						downloadText = "安装";
						drawableId = R.drawable.game_detail_btn_icon_install;

						break;

					case 4:

						downloadText = "重试";

						break;

					case 5:

						downloadText = "安装中...";

						drawableId = R.drawable.game_detail_btn_icon_install;

						break;

					case 6:

						downloadText = "解压中...";

						drawableId = R.drawable.game_detail_btn_icon_pause;

						break;

					case 7:

						downloadText = "继续";

						break;

					case 8:

						downloadText = "暂停";
						drawableId = R.drawable.game_detail_btn_icon_pause;

						break;

					case 9:

						downloadText = "继续";

						break;

					// Any progress value other than 0 through 9 reads 打开.
					default:

						downloadText = "打开";

						drawableId = R.drawable.game_detail_btn_icon_open;

						break;
					}
				}

				// Progress 6 shows the extraction percent. Otherwise, an endTime of 0 means the
				// total size is not known, so only the text is shown.
				if (downloadRecord.progress == 6) {
					downloadProgress.updateText(downloadProgressValue,
							downloadText);
				} else if (0 != downloadRecord.endTime) {
					double p = JsonUtils.percent(downloadRecord.startTime,
							downloadRecord.endTime);
					downloadProgress.updateText(p, downloadText);
				} else {
					downloadProgress.updateText(null, downloadText);
				}

			} else {

				// Without a download record, the installed-package state decides: "0" gives 下载,
				// "300" gives 打开, "200" gives 安装中... with the button disabled, and "301" gives 升级.
				// Any other code leaves the label empty with no icon.
				playStateCode = PackageStateHelper.getPackageState(app,
								downloadRecord.gameId,
								downloadRecord.downloadUrl,
								downloadRecord.versionCode);

				if ("0".equals(playStateCode)) {
					downloadText = "下载";
					drawableId = R.drawable.game_detail_btn_icon_download;
				}// 已安装
				else if ("300".equals(playStateCode)) {
					downloadText = "打开";
					drawableId = R.drawable.game_detail_btn_icon_open;
				} else if ("200".equals(playStateCode)) {
					downloadText = "安装中...";
					downloadButton.setEnabled(false);
					drawableId = 0;
				} else if ("301".equals(playStateCode)) {
					downloadText = "升级";
					drawableId = R.drawable.game_detail_btn_icon_upgrade;
				} else {
					drawableId = 0;
				}
			}

		} else if (gameType == 0) {

			downloadText = "即将开放";
			downloadButton.setEnabled(false);

			downloadProgressAlt.updateText(null, "即将开放");
			downloadProgressAlt.setBitmap(-1);
			downloadProgressAlt.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			drawableId = 0;

		} else {

			downloadText = "进入游戏";
			downloadButton.setEnabled(true);

			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgressAlt.setVisibility(View.GONE);
			downloadProgress.setBitmap(0);
			downloadButton.setText("");
			drawableId = 0;
		}

		// The shared block sets fill and visibility only for the labels listed. Other labels, such
		// as 暂停 or 继续, keep the bar state set above.
		if (gameType != 0) {
			downloadProgress.setBitmap(drawableId);
			downloadButton.setText("");

			if ("下载".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "下载");

				downloadProgress.setBitmap(drawableId);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);

			} else if ("安装".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "安装");

				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);

			} else if ("安装中...".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "安装中...");

				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);

			} else if ("打开".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "打开");

				downloadProgress.setBitmap(drawableId);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);

			} else if ("进入游戏".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "进入游戏");

				downloadProgress.setBitmap(-1);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);

			} else if ("升级".equals(downloadText)) {

				downloadProgress.setProgress(100);
				downloadProgress.updateText(null, "升级");

				downloadProgress.setBitmap(drawableId);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgressAlt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each download case acts only when isCurrentRecord matches. It writes the progress code the
	 * event implies and then redraws through refreshDownloadButton, whose switch maps these same
	 * codes to labels.
	 */
	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}

		switch (msg.what) {
		case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK: {
			DownloadRecord newRecord = (DownloadRecord) msg.obj;

			if (isCurrentRecord(newRecord)) {
				isPaused = false;
				// Only a first attempt, with retryCount 0, reloads the record; a retried task only
				// clears isPaused.
				if (newRecord.retryCount == 0) {
					isDownloading = true;
					// The database copy supplies the merged byte counts, and the event's progress
					// and speed are laid over it. If no row exists yet, the old record and label
					// stay.
					DownloadRecord loadedRecord = loadDownloadRecord(newRecord.gameId,
									newRecord.downloadUrl);
					if (loadedRecord != null) {
						this.downloadRecord = loadedRecord;
						this.downloadRecord.progress = newRecord.progress;
						this.downloadRecord.speed = newRecord.speed;
						refreshDownloadButton();
					}

					// A quick-download id gets a start toast, then is removed from PullUpManager's
					// pull-up set.
					if (PullUpManager.isGameIdForPullUpDownload(newRecord.gameId)) {
						if (PullUpManager.isGameIdForQuickDownload(newRecord.gameId)) {
							Logger.debug("H5Page#GameDetailPage gameId:"
									+ newRecord.gameId + ", appName:"
									+ newRecord.savePath);

							showAnimationsToast(String.format(
									resources
									.getString(R.string.quick_download_start_text),
									this.downloadRecord.savePath), null, null);

						}
						
						PullUpManager.removePullUpGameId(newRecord.gameId);
					}
				}
			}
			break;
		}

		case PACKAGE_INSTALLED: {
			InstalledGameInfo ipgInfo = (InstalledGameInfo) ((Bundle) msg.obj)
					.getParcelable("installed_game_info");

			// Installation is matched on gameId and on packageName against
			// downloadUrl, which holds the package name. It only applies to gameType 1.
			if (downloadRecord != null
					&& downloadRecord.gameId == ipgInfo.gameId && gameType == 1
					&& ipgInfo.packageName.equals(downloadRecord.downloadUrl)) {
				// With isDownloading false, refreshDownloadButton takes the installed-package
				// branch, so the label comes from PackageStateHelper rather than from the progress
				// set here.
				isDownloading = false;

				downloadRecord.progress = 3;
				downloadRecord.speed = 100;
				downloadButton.setEnabled(true);
				refreshDownloadButton();
			}

			break;
		}
		case PACKAGE_START_SILENT_INSTALL: {
			DownloadRecord installRecord = (DownloadRecord) msg.obj;

			if (isCurrentRecord(installRecord)) {
				isPaused = false;

				// Progress 5 reads 安装中... when speed is 100. The button is disabled after the
				// redraw because refreshDownloadButton enables it for gameType 1.
				downloadRecord.progress = 5;
				downloadRecord.speed = installRecord.speed;

				refreshDownloadButton();
				downloadButton.setEnabled(false);
			}
			break;
		}
		case PACKAGE_START_EXTRACTING_DATA_PACKAGE: {
			DownloadRecord extractRecord = (DownloadRecord) msg.obj;

			if (isCurrentRecord(extractRecord)) {
				isPaused = false;

				// Speed is forced to 100 so that progress 6, 解压中..., decides the label instead of
				// speed.
				downloadRecord.progress = 6;
				downloadRecord.speed = 100;

				downloadButton.setEnabled(false);

				refreshDownloadButton();

			}
			break;
		}
		case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE: {
			DownloadRecord clearRecord = (DownloadRecord) msg.obj;

			if (isCurrentRecord(clearRecord)) {
				isPaused = false;

				// A failed install or extraction drops back to progress 3, which reads 安装 when
				// speed is 100.
				this.downloadRecord.progress = 3;
				this.downloadRecord.speed = clearRecord.speed;

				refreshDownloadButton();

				downloadButton.setEnabled(true);
			}
			break;
		}
		case PACKAGE_EXTRACTING_DATA_PACKAGE: {

			Bundle extractBundle = (Bundle) msg.obj;
			if (extractBundle != null) {
				DownloadRecord exDownloadRecord = (DownloadRecord) extractBundle
						.getParcelable("download_record");
				int progress = extractBundle.getInt("progress");

				if (isCurrentRecord(exDownloadRecord)) {
					isPaused = false;

					// Takes the event's record as the current one, so its fields replace the
					// merged in-memory values.
					this.downloadRecord = exDownloadRecord;

					this.downloadRecord.progress = 6;

					// For example, a bundle progress of 45 is shown beside 解压中... on this redraw.
					this.downloadProgressValue = progress;
					refreshDownloadButton();
				}
			}

			break;
		}

		// Prepare, queue and pending write progress 0, 7 and 8. When the event's speed is 100,
		// these read 暂停, 继续 and 暂停.
		case DOWNLOAD_EVENT_PREPARE: {
			DownloadRecord downloadRecord1 = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecord1)) {
				isPaused = false;

				this.downloadRecord.progress = 0;
				this.downloadRecord.speed = downloadRecord1.speed;

				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_QUEUE: {
			DownloadRecord downloadRecord2 = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecord2)) {
				isPaused = false;

				this.downloadRecord.progress = 7;
				this.downloadRecord.speed = downloadRecord2.speed;

				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_PENDING: {
			DownloadRecord downloadRecord3 = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecord3)) {
				isPaused = false;

				this.downloadRecord.progress = 8;
				this.downloadRecord.speed = downloadRecord3.speed;

				refreshDownloadButton();
			}
			break;
		}

		case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH: {

			DownloadRecord downloadRecord4 = ((DownloadEventData) msg.obj).record;

			if (isCurrentRecord(downloadRecord4)) {
				isPaused = false;

				// This event only switches to progress 1; the byte counts arrive with progress
				// updates.
				this.downloadRecord.progress = 1;

				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_PAUSE: {

			DownloadRecord downloadRecord5 = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecord5)) {
				isPaused = false;

				// Progress 2 reads 继续.
				this.downloadRecord.progress = 2;
				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_RESUME: {

			DownloadRecord downloadRecord6 = ((DownloadEventData) msg.obj).record;

			if (isCurrentRecord(downloadRecord6)) {
				isPaused = false;

				// Resume returns to progress 0, which reads 暂停.
				this.downloadRecord.progress = 0;

				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_CANCEL: {

			DownloadRecord downloadRecord7 = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecord7)) {
				isPaused = false;

				// Only redraws; the record's progress and speed are left unchanged.
				refreshDownloadButton();
			}
			break;
		}
		// 下载完成之后
		case DOWNLOAD_EVENT_COMPLETE: {

			DownloadRecord downloadRecordResp = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecordResp)) {
				isPaused = false;

				// The old endTime, the total size known before this event, is saved for the time
				// estimate below, because the next lines overwrite it.
				long endTime = downloadRecord.endTime;

				this.downloadRecord.progress = 3;
				this.downloadRecord.speed = downloadRecordResp.speed;
				this.downloadRecord.startTime = downloadRecordResp.startTime;
				this.downloadRecord.endTime = downloadRecordResp.endTime;

				refreshDownloadButton();

				if (PullUpManager.isGameIdForPullUpDownload(downloadRecordResp.gameId)) {
					if (PullUpManager.isGameIdForQuickDownload(downloadRecordResp.gameId)) {

						// The result, held in millisecond, is the size in megabytes times 0.07. A
						// value of 60 or more is formatted as minutes, anything less as seconds.
						// For example, 2000 MB gives 140, which goes to formatMinutes.
						double millisecond = DecimalUtils.multiply(JsonUtils.bytesToMegabytes(endTime),
								0.07);
						Logger.debug("H5Page#GameDetailPage saveTime : " + millisecond);

						String quickTimeText = "";
						if (millisecond >= 60) {
							quickTimeText = JsonUtils.formatMinutes((int) millisecond);
						} else {
							quickTimeText = JsonUtils.formatSeconds(millisecond);
						}

						SpannableStringBuilder builder = new SpannableStringBuilder(
								resources
								.getText(R.string.quick_download_save_text)
								+ quickTimeText);

						// For a 10-character prefix followed by a 6-character time, start is 10
						// and end is 15.
						int start = builder.length()
								- quickTimeText.length();
						int end = builder.length() - 1;

						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
								resources
								.getColor(R.color.toast_content_text_second_color));

						builder.setSpan(foregroundColorSpan, start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						showAnimationsToast(
								String.format(resources
										.getString(R.string.quick_download_complete_text),
										downloadRecordResp.savePath),
										quickTimeText, builder);
					}
				}

			}
			break;
		}
		case DOWNLOAD_EVENT_RETRY: {

			Bundle downloadBundle = (Bundle) msg.obj;

			int retryGameId = downloadBundle
					.getInt("gameId");

			// Matches on the bundle's gameId alone. Setting isPaused with speed 300 makes the
			// label 暂停.
			if (downloadRecord != null) {
				if (downloadRecord.gameId == retryGameId) {
					isPaused = true;
					downloadRecord.speed = 300;
					refreshDownloadButton();
				}
			}
			break;
		}
		case DOWNLOAD_EVENT_ERROR: {

			DownloadRecord downloadRecordError = (DownloadRecord) msg.obj;

			if (isCurrentRecord(downloadRecordError)) {
				// Copies the downloader's progress and speed. A speed other than 100 that is not
				// 200, 300 or 401 reads 重试.
				this.downloadRecord.progress = downloadRecordError.progress;
				this.downloadRecord.speed = downloadRecordError.speed;
				refreshDownloadButton();
			}
			break;
		}
		case DOWNLOAD_EVENT_PROGRESS_UPDATE: {
			DownloadEventData response = (DownloadEventData) msg.obj;

			if (isCurrentRecord(response.record)) {
				isPaused = false;

				// Downloaded bytes go into startTime and total bytes into endTime;
				// refreshDownloadButton computes the percent from this pair.
				this.downloadRecord.progress = 1;
				this.downloadRecord.speed = 100;
				this.downloadRecord.startTime = response.downloadedBytes;
				this.downloadRecord.endTime = response.totalBytes;
				refreshDownloadButton();
			}
			break;
		}
		case DELETE_DOWNLOAD_RECORD_COMPLETE: {
			if (!isCurrentRecord((DownloadRecord) msg.obj)) {
				break;
			}

			// Keeps only the identity fields, so progress, speed and byte counts return to their
			// defaults. With isDownloading false, the label then comes from the installed-package
			// state.
			DownloadRecord record = new DownloadRecord();
			record.versionCode = downloadRecord.versionCode;
			record.gameId = downloadRecord.gameId;
			record.downloadUrl = downloadRecord.downloadUrl;
			record.savePath = downloadRecord.savePath;
			record.md5 = downloadRecord.md5;
			downloadRecord = record;

			isDownloading = false;
			refreshDownloadButton();
			break;
		}

		case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL: {
			JSONObject json = (JSONObject) msg.obj;

			if (json.has("isDisable")) {
				try {
					// Only the first tab may lock pager swipes; requests that arrive while another
					// tab is showing are ignored.
					if (viewPager.getCurrentItem() == 0) {
						boolean forceDisabledTouchScroll = json
								.getBoolean("isDisable");
						viewPager
								.setForceDisableTouchScroll(forceDisabledTouchScroll);
						Logger.debug("H5Page#MainGameDetailPage is forceDisabledTouchScroll:"
								+ forceDisabledTouchScroll);
					}
				} catch (JSONException ex) {
					Logger.logException(ex);
				}
			}
			break;
		}
		// 跳转到指定tab
		case PAGE_SWITCH_TAB: {
			JSONObject reqJson = (JSONObject) msg.obj;
			// A non-empty tag takes priority. Otherwise index is used, and optInt gives 0 when it
			// is absent.
			String tag = reqJson.optString("tag");
			int index = reqJson.optInt("index");

			if (!TextUtils.isEmpty(tag)) {
				this.selectTab(tag);
			} else {
				this.selectTabIndex(index);
			}
			break;
		}
		case FOLLOW_STATE_CHANGE: {

			JSONArray updateStatus = (JSONArray) msg.obj;

			// Each entry carries gameId and isFollow. Only entries for this game change isFollowed
			// and the button text, and an entry with no gameId is skipped.
			for (int i = 0; i < updateStatus.length(); i++) {
				
				JSONObject updateStateArray = JsonUtils.getJSONObject(updateStatus, i);

				int gameIdValue = JsonUtils.getInt(updateStateArray, "gameId",
						-1);
				if (-1 != gameIdValue
						&& gameIdValue == gameInfo.getBaseInfo().getInt("gameId",
								-1)) {
					isFollowed = JsonUtils.getBoolean(updateStateArray,
							"isFollow");
					followButton.setText(isFollowed ? "取消关注"
							: "关注");
				}
			}

			break;
		}
		// Runs the click handler again, so the action follows the current label.
		case DEMO_FINISH_BEGIN_DOWNLOAD:
			onDownloadClick();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Builds gameInfo from the first element of the BUNDLE_KEY_GAME_DETAIL array and binds the
	 * header. For gameType 1 it also restores or creates downloadRecord. A null bundle or empty
	 * result leaves gameInfo unchanged, which is null on the first load.
	 */
	private void parseGameInfo(Bundle bundle) {
		if (bundle != null) {
			String responseResult = bundle
					.getString("BUNDLE_KEY_GAME_DETAIL");
			if (!StringUtils.isEmpty(responseResult)) {
				try {
					JSONObject resultJsonObject = GameInfo
							.buildGameInfo(
									JsonUtils.getJSONObject(new JSONArray(responseResult), 0),
									false);

					gameInfo = new GameInfo(resultJsonObject);
					gameType = gameInfo.resolvePlayType();

					bindGameInfo(gameInfo);

					if (gameType == 1) {
						int gameId = gameInfo.getBaseInfo().getInt("gameId", -1);
						String pkgName = gameInfo.getApkInfo().getString("pkgName");
						DownloadRecord dbDownloadRecord = loadDownloadRecord(
								gameId, pkgName);

						// A stored record means a download exists, so the record-driven branch of
						// refreshDownloadButton applies.
						if (dbDownloadRecord != null) {
							downloadRecord = dbDownloadRecord;
							isDownloading = true;
						} else {
							// A fresh record holds the package name in downloadUrl, the game name
							// in savePath and the APK downloadUrl in md5. isCurrentRecord and
							// PACKAGE_INSTALLED match on this downloadUrl.
							downloadRecord = new DownloadRecord();
							downloadRecord.versionCode = gameInfo
									.getApkInfo().getInt("versionCode", 0);
							downloadRecord.gameId = gameId;
							downloadRecord.downloadUrl = pkgName;
							downloadRecord.savePath = gameInfo.getBaseInfo()
									.getString("gameName", "");
							downloadRecord.md5 = gameInfo
									.getApkInfo()
									.getString("downloadUrl", "");
						}
					}
				} catch (JSONException e) {
					Logger.error(e);
				} finally {
					// Runs even after a JSONException, so a gameInfo built before the failure
					// still sets the title and the button.
					if (gameInfo != null) {
						final String gameName = gameInfo.getBaseInfo().getString(
								"gameShortName");
						titleView.setText(gameName);

						refreshDownloadButton();
					}
				}
			}
		}
	}

	/**
	 * Merges the package record with the data-package record when both exist with a known size:
	 * byte counts are summed, and a finished package whose data is unfinished takes the data's
	 * progress. For example, package 40/100 and data 10/50 give 50/150, and package progress 3
	 * with data progress 1 becomes 1. Returns null when there is no package record, even if a data
	 * record exists.
	 */
	private DownloadRecord loadDownloadRecord(int gameId, String pkgName) {
		
		DownloadDao downloadDao = DaoFactory
				.getDao(DownloadDao.class);
		DownloadRecord dbDownloadPkgRecord = downloadDao
				.findRecord(gameId, pkgName);

		DownloadRecord dbDownloadDataRecord = downloadDao
				.findPacketRecord(gameId, pkgName);
		if (dbDownloadPkgRecord != null
				&& dbDownloadDataRecord != null
				&& dbDownloadPkgRecord.endTime > 0 &&
				dbDownloadDataRecord.endTime > 0) {
			dbDownloadPkgRecord.startTime += dbDownloadDataRecord.startTime;
			dbDownloadPkgRecord.endTime += dbDownloadDataRecord.endTime;

			if (dbDownloadPkgRecord.progress == 3
					&& dbDownloadDataRecord.progress != 3) {
				dbDownloadPkgRecord.progress = dbDownloadDataRecord.progress;
			}
		}

		return dbDownloadPkgRecord;
	}

	@Override
	public void onRequestFinished(Request request, Bundle result) {

		switch (request.getRequestType()) {
		case 7101:
			this.findViewById2(R.id.game_detail_layout_base_information)
					.setVisibility(View.VISIBLE);
			this.findViewById2(R.id.game_detail_divider).setVisibility(
					View.VISIBLE);
			drawer.finishLoading();
			parseGameInfo(result);

			if (gameInfo == null) {
				Logger.warn("GameDetailNativePage#onRequestFinished GameInfo is null");
				hideLoading();
				ViewUtil.showNetworkError(findViewById2(R.id.game_detail_loading_fullscreen),NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE, this);
				return;
			}

			// Missing APK info clears demoPackage, which hides the trial entry.
			if (gameInfo.getApkInfo() != null) {
				demoPackage = gameInfo.getApkInfo().getString("demoPackage");
				orientation = gameInfo.getApkInfo().getInt("orientation", 0);
			} else {
				demoPackage = null;
				orientation = 0;
			}

			hasDemo = (null != demoPackage);

			/**
			 * 显示试玩入口的条件：有试玩包、系统版本高于2.3、游戏未安装
			 */
			if (hasDemo && JsonUtils.isTrialEnabled()
					&& Build.VERSION.SDK_INT > 8
					&& JsonUtils.hasTrialService()
					&& !"打开".equals(downloadProgress.getText())) {
				StatisticsManager.getInstance().addStat(
						"try_show",
						"xqy",
						gameInfo.getKeyInfo().getString("gameId"), "");
				findViewById2(R.id.play_demo_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById2(R.id.play_demo_layout).setVisibility(View.GONE);
			}

			findViewById2(R.id.game_detail_footer).setVisibility(View.VISIBLE);

			handleOptAction();

			// 构建tab
			String htmlBaseUrl = PageRouter.getHtmlBaseUrl(context);

			// tabCount is static, so it is reset here before counting. Each optional tab
			// increments it first and is added at slot tabCount - 1. For example, a non-simple
			// page with no dataUrl and hasForum 1 ends with detail 0, gift 1, strategy 2, forum 3
			// and tabCount 4.
			tabCount = 1;
			tabButtons = new RadioButton[5];
			initTabButtons();
			try {
				this.tabController.addTab(0, "zq_detail", "详情", htmlBaseUrl
						+ "/game/info.html?gameId="
						+ gameInfo.getKeyInfo().getString("gameId"));

				
				boolean isSimple = gameInfo.getBaseInfo().getJson().optBoolean("isSimple");
				// 如果是简单页面，不显示关注按钮
				if (isSimple) {
					followButton.setVisibility(View.INVISIBLE);
					shareMenu.followAction = null;
				} else {
					followButton.setVisibility(View.VISIBLE);
					shareMenu.followAction = this;
				}

				// Optional tabs are considered only when the status list has an entry. An
				// exception while adding tabs is logged, and the tabs already added stay.
				JSONObject statusJsonObject = JsonUtils.parseJSONObject(result
						.getString("BUNDLE_KEY_GAME_STATUS"));
				JSONArray statusArray = statusJsonObject.optJSONArray("list");
				if (null != statusArray && statusArray.length() > 0) {
					JSONObject obj = statusArray.optJSONObject(0);
					
					// 如果是简单页面，只有含卡时才显示
					if (!isSimple
							|| (obj.has("hasKa") && 1 == obj
									.optInt("hasKa", 0))) {
						tabCount++;
						this.tabController.addTab(
								tabCount - 1,
								"zq_gift",
								"礼包",
								htmlBaseUrl + "/game/gift.html?gameId="
										+ gameInfo.getKeyInfo().getString("gameId"));
					}

					String dataBaseUrl = result
							.getString("BUNDLE_KEY_DATABASE_URL");

					if (!TextUtils.isEmpty(dataBaseUrl)) {
						String url = JsonUtils.parseJSONObject(dataBaseUrl).optString("dataUrl", null);
						if (!TextUtils.isEmpty(url)) {
							tabCount++;
							this.tabController.addTab(tabCount - 1,
									"zq_database", "数据库", url);
							Log.v("testuser", "...." + url);
						}
					}

					// 如果是简单页面，只有有攻略库时才显示
					if (!isSimple
							|| (obj.has("hasStrategy") && 1 == obj
									.optInt("hasStrategy", 0))) {
						tabCount++;
						this.tabController.addTab(
								tabCount - 1,
								"zq_strategy",
								"攻略",
								htmlBaseUrl + "/game/guide.html?gameId="
										+ gameInfo.getKeyInfo().getString("gameId"));
					}

					if (obj.has("hasForum")
							&& 1 == obj.optInt("hasForum", 0)) {
						tabCount++;
						String forumUrl = htmlBaseUrl
								+ "/game/forum.html?gameId="
								+ gameInfo.getKeyInfo().getString("gameId");
						// When the first forum entry has a boardUrl, it replaces the default forum
						// page.
						JSONObject forumJsonObject = JsonUtils.parseJSONObject(result
								.getString("BUNDLE_KEY_FORUM_URL"));

						if (forumJsonObject != null) {
							JSONArray forumArray = forumJsonObject
									.optJSONArray("list");

							if (forumArray != null) {
								JSONObject fObj = forumArray.optJSONObject(0);
								if (fObj != null) {
									forumUrl = fObj.optString("boardUrl",
											forumUrl);
								}
							}
						}
						// onAccountStateChanged uses this flag to reload the last page as the
						// forum tab.
						this.hasForumTab = true;
						this.tabController.addTab(tabCount-1, "zq_forum", "论坛", forumUrl);
						
					}
				}

			} catch (Exception e) {
				Logger.error(e);
			}

			// Runs after counting, because layoutNavIndicator divides the screen width by
			// tabCount.
			initTabs();

			if (tabCount == 1) {
				findViewById2(R.id.game_detail_layout_tab).setVisibility(
						View.GONE);
			} else {
				findViewById2(R.id.game_detail_layout_tab).setVisibility(
						View.VISIBLE);
			}

			// 跳转到指定的Tab
			if (tabTag != null) {
				this.selectTab(tabTag);
			}

			initShare();
			// 关闭等待层
		default:
			hideLoading();
			showFollowTip();
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle response, int errorCode,
			int errorType) {
		// Every error code shows the same error view, which is passed whether the network is
		// unavailable.
		hideLoading();
		ViewUtil.showNetworkError(findViewById2(R.id.game_detail_loading_fullscreen),NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE, this);
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {

		// State 0 hides the follow tip and shows the tab shadow, state 8 hides the shadow, and
		// other states change nothing.
		if (newState == 0) {
			// 隐藏关注提示层
			hideFollowTip();
			// 显示阴影
			tabShadow.setVisibility(View.VISIBLE);
		}

		if (newState == 8) {
			// 隐藏阴影
			tabShadow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDrawerSlide(float percent, int offsetPixels) {
	}

	private void showFollowTip() {
		// The tip needs the stored hide flag to be absent, a visible follow button that does not
		// read 取消关注, and a drawer state other than 0.
		boolean hidden = NineGameClientApplication.getInstance()
				.getResourceLoader().getValue("UCGC.game.hideFollowTip") != null;
		if (!hidden && followButton.getVisibility() != View.INVISIBLE
				&& !StringUtils
						.isEqual("取消关注", followButton.getText().toString())
				&& guideToast != null && followButton != null
				&& drawer.getDrawerState() != 0) {

			int left = followButton.getLeft();
			int top = followButton.getTop();
			int width = guideToast.getMeasuredWidth();
			int height = guideToast.getMeasuredHeight();

			int pharosLocation[] = new int[2];

			followButton.getLocationInWindow(pharosLocation);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideToast.getLayoutParams();

			// Places the tip 7dp below the button. For example, top 20px and height 60px at
			// density 3 give 20 + 60 + 21 = 101px.
			params.topMargin = followButton.getTop()
					+ followButton.getMeasuredHeight()
					+ (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 7, context
									.getResources().getDisplayMetrics());
			guideToast.setLayoutParams(params);

			guideToast.setVisibility(View.VISIBLE);
		}
	}

	private void hideFollowTip() {
		if (guideToast != null) {
			guideToast.setVisibility(View.GONE);
		}

		// Once stored, the flag makes showFollowTip skip the tip. Every call stores it, including
		// the one made at drawer state 0.
		NineGameClientApplication.getInstance().getResourceLoader()
				.put("UCGC.game.hideFollowTip", "true", 315360000, true);
	}

	@Override
	public boolean isScrolledDown() {
		int index = viewPager.getCurrentItem();
		ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(index);
		// The title tap scrolls to top only when the current tab is more than 5px down or the
		// drawer is open.
		return webview.getScrollY() > 5 || drawer.getDrawerState() != 0;
	}

	/**
	 * 显示快速下载提示
	 * 
	 * @param title
	 * @param content
	 * @param spannableStringBuilder
	 */
	public void showAnimationsToast(String title, String content,
			SpannableStringBuilder spannableStringBuilder) {
		// Casts context to Activity to anchor the toast on the decor view, so the page must be
		// built with an Activity context.
		AnimationsToastInfo animationsToastInfo = new AnimationsToastInfo(
				title, content, 1,
				R.drawable.toast_icon_speed,
				R.layout.toast_animation_quick_download);

		AnimationToast.showToast(animationsToastInfo, context,
				spannableStringBuilder,
				((Activity) context).getWindow().getDecorView());
	}

	/**
	 * 显示等待框
	 */
	private void showLoading() {
		View loading = findViewById2(R.id.game_detail_loading);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏等待框
	 */
	private void hideLoading() {
		View loading = findViewById2(R.id.game_detail_loading);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		// Also hides the full-screen error view, so a successful retry clears it.
		View loadingFullscreen = findViewById2(R.id.game_detail_loading_fullscreen);
		if (loadingFullscreen != null) {
			loadingFullscreen.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the header from info, but reads isSimple from the gameInfo field. parseGameInfo
	 * assigns that field first, so both refer to the same object there.
	 */
	private void bindGameInfo(GameInfo info) {
		ImageView logo = (ImageView) findViewById2(R.id.game_detail_image_logo);
		TextView gameName = (TextView) findViewById2(R.id.game_detail_text_game_name);
		TextView gameClz = (TextView) findViewById2(R.id.game_detail_text_game_info_1);
		TextView gameDT = (TextView) findViewById2(R.id.game_detail_text_game_info_2);
		TextView votes = (TextView) findViewById2(R.id.game_detail_text_game_info_3);
		View separator1 = findViewById2(R.id.game_detail_separator_1);
		View separator2 = findViewById2(R.id.game_detail_separator_2);
		RatingBar ratingBar = (RatingBar) findViewById2(R.id.game_detail_rating_score);
		RatingBar ratingBarExcellent = (RatingBar) findViewById2(R.id.game_detail_rating_score_excellent);
		TextView score = (TextView) findViewById2(R.id.game_detail_text_score);
		TextView scoreUnit = (TextView) findViewById2(R.id.game_detail_text_score_unit);
		RelativeLayout infoLayout = (RelativeLayout) findViewById2(R.id.game_detail_layout_base_information);
		View excellentIcon = findViewById2(R.id.game_detail_image_excellent);

		float iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				6, context.getResources().getDisplayMetrics());

		BitmapLoader.displayIcon(logo, info.getBaseInfo().getString("gameIcon"),
				R.drawable.default_icon_9u);
		gameName.setText(info.getBaseInfo().getString("gameName"));
		gameClz.setText(info.getBaseInfo().getString("category"));

		// A totalFileSize of 0 or less hides the size and its separator.
		int size = info.getKeyInfo().getInt("totalFileSize", 0);
		if (size > 0) {
			gameDT.setText(formatSize(size));
		} else {
			gameDT.setVisibility(View.INVISIBLE);
			separator1.setVisibility(View.GONE);
		}


		String status = info.getBaseInfo().getString("opStatus");
		// 简单类页面不显示状态字段
		boolean isSimple = gameInfo.getBaseInfo().getJson().optBoolean("isSimple");
		if (TextUtils.isEmpty(status) || isSimple) {
			votes.setVisibility(View.INVISIBLE);
			separator2.setVisibility(View.GONE);
		} else {
			votes.setText(status);
		}

		// An excellent value equal to 9 switches to the highlighted colour scheme, the second
		// rating bar and an icon beside the name.
		boolean excellent = info.getBaseInfo().getInt("excellent", 0) == 9;
		if (excellent) {
			ratingBar.setVisibility(View.INVISIBLE);
			ratingBarExcellent.setVisibility(View.VISIBLE);
			gameName.setTextColor(Color.WHITE);
			int color = Color.parseColor("#f8e4e1");
			gameClz.setTextColor(color);
			gameDT.setTextColor(color);
			votes.setTextColor(color);
			separator1.setBackgroundColor(color);
			separator2.setBackgroundColor(color);
			score.setTextColor(Color.parseColor("#fff21a"));
			scoreUnit.setTextColor(Color.WHITE);
			infoLayout.setBackgroundColor(Color.rgb(216, 86, 58));
			excellentIcon.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_notification_you);
			// Bounds of 20dp by 23dp are set because setCompoundDrawables uses the drawable's
			// bounds as given.
			int sideLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					20f, context.getResources().getDisplayMetrics());
			drawable.setBounds(0, 0, sideLength, (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 23f, context.getResources()
							.getDisplayMetrics()));
			gameName.setCompoundDrawables(null, null, drawable, null);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBarExcellent.setVisibility(View.GONE);
			// Points ratingBarExcellent at the visible bar, so the rating code below fills
			// whichever bar is shown.
			ratingBarExcellent = ratingBar;
			gameName.setTextColor(Color.parseColor("#333333"));
			int color = Color.parseColor("#898989");
			gameClz.setTextColor(color);
			gameDT.setTextColor(color);
			votes.setTextColor(color);
			separator1.setBackgroundColor(color);
			separator2.setBackgroundColor(color);
			score.setTextColor(Color.rgb(250, 151, 18));
			scoreUnit.setTextColor(color);
			infoLayout.setBackgroundColor(Color.WHITE);
			excellentIcon.setVisibility(View.GONE);
		}

		// avrgScore defaults to "0". A value that is not a number throws NumberFormatException,
		// which parseGameInfo does not catch.
		double s = Double.valueOf(info.getStatusInfo().getString("avrgScore", "0"));
		if (s > 0) {
			score.setVisibility(View.VISIBLE);
			ratingBarExcellent.setRating((float) s);
			// For example, 3.76 is shown as 3.8.
			String text = String.format("%1$.1f", s);
			score.setText(text);
		} else {
			ratingBarExcellent.setRating(0);
			scoreUnit.setText(context.getString(R.string.no_average_score));
			score.setVisibility(View.GONE);
		}

	}

	/**
	 * Converts bytes to megabytes with one decimal: 5242880 gives 5.0M and 1572864 gives 1.5M.
	 */
	private String formatSize(int size) {
		String unit = "M";
		String pattern = "%1$.1f";
		int divisor = 1048576;
		return String.format(pattern + unit, size * 1.0 / divisor);
	}

	// //////////////////////### Tab相关 ###//////////////////////////////

	private static int tabCount;
	/**
	 * Pixel width of one tab slot, the screen width divided by tabCount.
	 */
	int tabWidth;
	/**
	 * Left margin that centres the indicator inside slot 0.
	 */
	int indicatorLeft;
	View navIndicator;
	RadioButton[] tabButtons;

	/**
	 * Delegates to TabBar. It serves the URL's tabTag after load and PAGE_SWITCH_TAB events.
	 */
	public void selectTab(String tabTag) {
		tabController.selectTabByTag(tabTag);
	}

	public void selectTabIndex(int index) {
		tabController.performTabClick(index);
	}

	private void initTabs() {

		navIndicator = findViewById2(R.id.topNavIndicator);

		layoutNavIndicator();
	}

	/**
	 * For example, a 1080px screen with 3 tabs gives tabWidth 360, and an indicator 120px wide
	 * gets a left margin of (360 - 120) / 2 = 120, centred in slot 0.
	 */
	private void layoutNavIndicator() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int winWidth = dm.widthPixels;
		tabWidth = winWidth / tabCount;

		int tabWidthInPixels = context.getResources().getDimensionPixelSize(
				R.dimen.nav_indicator_width_4_tab_item);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator
				.getLayoutParams();
		lp.width = tabWidthInPixels;
		indicatorLeft = (tabWidth - tabWidthInPixels) / 2;
		lp.leftMargin = indicatorLeft + tabWidth * 0;
		navIndicator.requestLayout();
	}

	/**
	 * Fills the five-slot array that onRequestFinished allocates just before calling this. All
	 * five buttons are hidden, and none is shown again in this method.
	 */
	private void initTabButtons() {

		tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
		tabButtons[2].setOnClickListener(this);
		tabButtons[3] = (RadioButton) findViewById2(R.id.rbButton3);
		tabButtons[3].setOnClickListener(this);
		tabButtons[4] = (RadioButton) findViewById2(R.id.rbButton4);
		tabButtons[4].setOnClickListener(this);

		tabButtons[0].setVisibility(View.GONE);
		tabButtons[1].setVisibility(View.GONE);
		tabButtons[2].setVisibility(View.GONE);
		tabButtons[3].setVisibility(View.GONE);
		tabButtons[4].setVisibility(View.GONE);
	}

	/**
	 * Returns the slot of the added tab whose button carries the tag, or 0 when none does, so an
	 * unknown tag selects the first tab.
	 */
	public int findTabIndex(String tabTag) {
		for (int i = 0; i < tabController.tabViews.size(); i++) {
			// Calls equals on tabTag, so a null tag throws.
			if (tabTag.equals(((View) tabController.tabViews.valueAt(i)).getTag())) {
				return tabController.tabViews.keyAt(i);
			}
		}
		return 0;
	}

	// //////////////////////////Share//////////////////////
	private ShareParams shareData;

	// initShare
	public void initShare() {
		// Runs after the response, and share does nothing until then because shareData is null. An
		// empty title falls back to a string resource, and HTML tags are stripped from the
		// description.
		shareData = new ShareParams();

		String title = gameInfo.getBaseInfo().getString("gameName");
		String content = gameInfo.getDetailInfo().getString("description");
		String shareUrl = "http://share.example/game/detail_"
				+ gameInfo.getKeyInfo().getString("gameId")
				+ ".html?text=btn_kd_detail_po-1_game-"
				+ gameInfo.getKeyInfo().getString("gameId");
		String adWord = context.getString(R.string.share_content_default);
		String adUrl = context.getString(R.string.share_content_ad_url_default);
		String imgUrl = gameInfo.getBaseInfo().getString("gameIcon");
		String iconUrl = gameInfo.getBaseInfo().getString("gameIcon");
		title = TextUtils.isEmpty(title) ? context
				.getString(R.string.share_content_title_default) : title;
		content = TextUtils.isEmpty(content) ? "" : content;
		adUrl = TextUtils.isEmpty(adUrl) ? context
				.getString(R.string.share_content_ad_url_default) : adUrl;
		shareUrl = TextUtils.isEmpty(shareUrl) ? context
				.getString(R.string.share_content_share_url_default)
				: shareUrl;

		shareData.putParam("title", title);
		// The non-greedy pattern removes each tag on its own, so text between tags remains:
		// <p>Fun</p> becomes Fun.
		shareData.putParam("content", content.replaceAll("<(.|\n)*?>", ""));
		shareData.putParam("shareUrl", shareUrl);
		shareData.putParam("imgUrl", imgUrl);
		shareData.putParam("iconUrl", iconUrl);
		shareData.putParam("adWord", adWord);
		shareData.putParam("adUrl", adUrl);
		shareData.putParam("from", "self");

		StatInfo info = new StatInfo();
		info.action = "btn_share";
		info.a1 = "zq_all";
		info.a2 = gameInfo.getKeyInfo().getString("gameId");
		info.a3 = "";
		shareData.setTarget(info);
	}

	@Override
	public void onGiftStateChanged(String giftJsonString) {
		// Forwards the gift state to each live tab and skips destroyed ones.
		for (int i = 0, entries = pages.size(); i < entries; i++) {

			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				JSBridgeRouter.notifyGiftStateChanged(webview,
						giftJsonString);
			}
		}
	}

	public void onPackageRemoved(String gameId) {
	}

	@Override
	public void notifyGameState(int state, String uniqueKey, String versionCode, String md5) {
		// Tab 0 is skipped while it is the visible page; every other live tab gets the package
		// state.
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				if (viewPager.getCurrentItem() == 0 && i == 0) {
					continue;
				}
				JSBridgeRouter.notifyPackageStateChanged(webview, state,
						uniqueKey, versionCode, md5);
			}
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState networkState) {
		// Computes the user agent once and applies it to each live tab.
		String uaString = cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context);
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				webview.getSettings().setUserAgentString(uaString);
			}
		}
	}

	@Override
	public void onFollowStateChanged(String changeJson) {
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				JSBridgeRouter.notifyFollowStateChanged(webview, changeJson);
			}
		}
	}

	public void changeViewPageContainerStatus() {
	}

	@Override
	public void onVisibilityChanged(boolean display) {
	}

	@Override
	public void onSettingsChanged(String settings) {
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				JSBridgeRouter.notifyConfigChanged(webview, settings);
			}
		}
	}

	@Override
	public void destroyWebView() {
		// Detaches each web view from its parent before destroying it.
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				ViewGroup parent = (ViewGroup) webview.getParent();
				if (parent != null) {
					parent.removeView(webview);
				}
				webview.destroy();
			}
		}
	}

	/**
	 * 事件通知
	 * 
	 * @param event
	 * @param data
	 */
	@Override
	public void onAccountStateChanged(final String event, final String data) {
		// Every live tab gets the event. When a forum tab exists, the page at size - 1 gets it a
		// second time and is reloaded.
		super.onAccountStateChanged(event, data);
		int size = pages.size();
		for (int i = 0; i < size; i++) {
			ScrollAwareWebTab browser = (ScrollAwareWebTab) pages.get(i);
			if (browser != null && !browser.isDestroyed()) {
				Logger.debug("NetGame#notifyAccountStatusChange# jsonString:"
						+ data);
				JSBridgeRouter.fireEvent(browser, event, data);
			}
		}

		if (hasForumTab) {

			ScrollAwareWebTab forumBrowser = (ScrollAwareWebTab) pages.get(size - 1);
			if (forumBrowser != null && !forumBrowser.isDestroyed()) {
				Logger.debug("NetGame#notifyAccountStatusChange# jsonString:"
						+ data);
				JSBridgeRouter.fireEvent(forumBrowser, event, data);
				forumBrowser.reload();
			}
		}
	}

	@Override
	public void onRelease() {
		// Unregisters before tearing down, so no further bus event reaches the tabs being
		// destroyed.
		eventBus.unregisterAll(this);
		for (int i = 0, entries = pages.size(); i < entries; i++) {
			ScrollAwareWebTab webview = (ScrollAwareWebTab) pages.get(i);
			if (webview != null && !webview.isDestroyed()) {
				ViewGroup parent = (ViewGroup) webview.getParent();
				if (parent != null) {
					parent.removeView(webview);
				}
				webview.destroy();
			}
		}

		// Restores ADJUST_RESIZE, matching onHidden, to undo the ADJUST_NOTHING set in the
		// constructor and onShown.
		if (null != MainActivity.getInstance()
				&& null != MainActivity.getInstance().getWindow()) {
			MainActivity
					.getInstance()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		super.onRelease();
	}

	/**
	 * 上报tab点击动作
	 * 
	 * @param tag
	 *            zq_detail zq_gift zq_strategy zq_forum zq_database
	 */
	final void reportTabClick(String tag) {
		// An unknown tag leaves action null, and nothing is reported.
		String action = null;
		if ("zq_detail".equals(tag)) {
			action = "xq";
		} else if ("zq_gift".equals(tag)) {
			action = "lb";
		} else if ("zq_strategy".equals(tag)) {
			action = "gl";
		} else if ("zq_forum".equals(tag)) {
			action = "lt";
		} else if ("zq_database".equals(tag)) {
			action = "sjk";
		}

		if (!TextUtils.isEmpty(action)) {
			StatisticsManager.getInstance().addStat("tab_name", action, gameId, "");// 点击Tab
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(viewPager.getWindowToken(),
				0);
	}

	@Override
	public void onHidden() {
		// Pairs with onShown: the window resizes for the keyboard while another page is in front,
		// and does not while this one is shown.
		MainActivity
				.getInstance()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onHidden();
	}

	@Override
	public void onShown(Object data) {

		MainActivity
				.getInstance()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		super.onShown(data);
	}

	// favorite state
	private boolean isFollowed;

	public boolean hasForumTab;

	@Override
	public void share() {
		// Does nothing before initShare has run after the response.
		if (shareData != null) {
			// 上报分享统计
			StatReporter.sendStat(shareData);
			ShareHelper.shareParams(shareData);
		}
	}

	@Override
	public boolean isFollowed() {
		return isFollowed;
	}

	@Override
	public void follow() {
		// Both menu actions go through onFollowClick, which picks the direction from isFollowed,
		// so follow on a followed game still opens the unfollow dialog.
		onFollowClick();
	}

	@Override
	public void unfollow() {
		onFollowClick();
	}

}
