/*
 * Hosts the app's pages as a stack of inflated views inside one container view, and switches
 * between them when events from the MessagePump bus or launch intents ask for it. On create, if
 * the application is not ready, it either starts a background upgrade check or hands off to
 * UserGuideActivity and finishes. Otherwise it pushes the main page (and a recommend page when one
 * is stored), registers for bus events and replays the launching intent. Lifecycle callbacks are
 * passed on to every page in the stack. handleMessage moves each event onto the UI thread and then
 * pushes or pops pages, shows install, upgrade, report and exit dialogs, and keeps the static
 * counters up to date. Version-check and report responses come back through onRequestFinished or
 * onRequestError, which write preferences and post further bus events.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.api.bridge.handlers.SyncGiftBookRequest;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.info.AboutPage;
import cn.lanvitor.biz.info.FeedbackPage;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountToast;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.account.pages.AccountManagerPage;
import cn.lanvitor.biz.account.pages.ChangePasswordPage;
import cn.lanvitor.biz.account.pages.ForgetPasswordPage;
import cn.lanvitor.biz.account.pages.LicencePage;
import cn.lanvitor.biz.account.pages.SmsCodeLoginPage;
import cn.lanvitor.biz.account.pages.SmsCodeSendPage;
import cn.lanvitor.biz.account.pages.TicketLoginPage;
import cn.lanvitor.biz.account.pages.UcidLoginPage;
import cn.lanvitor.biz.account.pages.UcidRegisterPage;
import cn.lanvitor.biz.account.pages.UcidRegisterSuccPage;
import cn.lanvitor.biz.account.pages.login.RegisterDialogPage;
import cn.lanvitor.biz.account.pages.login.RegisterSuccessPage;
import cn.lanvitor.biz.account.pages.login.TicketLoginDialog;
import cn.lanvitor.biz.base.ui.AnimationToast;
import cn.lanvitor.biz.base.ui.DialogCallback;
import cn.lanvitor.biz.base.ui.DownloadPopupWindow;
import cn.lanvitor.biz.base.ui.DownloadProgressDialog;
import cn.lanvitor.biz.base.ui.FloatingOverlay;
import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.ReportDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.ui.UpgradeMessageDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.biz.comment.CommentListPage;
import cn.lanvitor.biz.download2.DownloadUpgradePage;
import cn.lanvitor.biz.favorite.FavoritePage2;
import cn.lanvitor.biz.interested.InterestedGamePage;
import cn.lanvitor.biz.download3.PacketManagerPage;
import cn.lanvitor.biz.download3.PkgsPage;
import cn.lanvitor.biz.download3.SpaceManagerPage;
import cn.lanvitor.biz.traffic.NetworkMonitorGamePage;
import cn.lanvitor.biz.webpage.CategoryDetailPage;
import cn.lanvitor.biz.webpage.CollectionCrackPages;
import cn.lanvitor.biz.webpage.FullScreenRemotePage;
import cn.lanvitor.biz.webpage.FullScreenSpecialPage;
import cn.lanvitor.biz.webpage.GameArticlePage;
import cn.lanvitor.biz.webpage.GameCalendarPage;
import cn.lanvitor.biz.webpage.GameChannelPage;
import cn.lanvitor.biz.webpage.GameDetailNativePage;
import cn.lanvitor.biz.webpage.GiftPage;
import cn.lanvitor.biz.webpage.MainPage;
import cn.lanvitor.biz.webpage.RecommendPage;
import cn.lanvitor.biz.webpage.RemotePage;
import cn.lanvitor.biz.webpage.SpecialDownloadPage;
import cn.lanvitor.biz.webpage.SpecialPage;
import cn.lanvitor.biz.webpage.SpecialPageInner;
import cn.lanvitor.biz.webpage.WebDialogPage;
import cn.lanvitor.biz.webpage.WebViewPage;
import cn.lanvitor.biz.comment2.CommentDialog;
import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.biz.search.SearchResultPage;
import cn.lanvitor.biz.search.SearchViewPage;
import cn.lanvitor.biz.settings.SettingsCommonPage;
import cn.lanvitor.biz.settings.SettingsDownloadPage;
import cn.lanvitor.biz.settings.SettingsMainPage;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.weibo.WeiboShare;
import cn.lanvitor.biz.slidingmenu.SlideShowPage;
import cn.lanvitor.biz.settingtest.SettingsInfoPage;
import cn.lanvitor.biz.settingtest.TestDownloadPage;
import cn.lanvitor.biz.settingtest.TestListPage;
import cn.lanvitor.biz.settingtest.TestSettingsPage;
import cn.lanvitor.biz.upgrade.ApkVerifyTask;
import cn.lanvitor.biz.download.DownloadTask;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.biz.util.NavigationBarUtil;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.biz.util.PrefJsonStore;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.net.operation.NewVersionHandler;
import cn.lanvitor.net.operation.ReportOperation;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.page.PageId;
import cn.lanvitor.page.PrefKeys;
import cn.lanvitor.system.service.UpgradeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
        cn.lanvitor.lib.datadroid.requestmanager.RequestListener, MessageListener {
    /**
     * Static flags and counters that handleMessage and the startup path write, so other classes
     * can read them without holding an instance. isMainReady becomes true only at the end of
     * initContent and returns to false in cleanUp or when this activity hands off to the guide
     * screen.
     */
    public static boolean isMainReady;
	public static boolean hasNewVersion;
	public static int upgradeAppCount;
	public static int myGamesDownloadCount;
    
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
     * create and after the last destroy.
     */
    private static MainActivity instance;
    private ViewGroup container;
    NineGameClientApplication app;
    MessagePump eventManager;
    private FloatingOverlay themeSwitcher;
    /**
     * True between onResume and onPause. It is static, so it describes whichever instance ran
     * those callbacks last.
     */
    private static boolean isResumed = false;

    /**
     * Page whose view is on top. After each push, pop or restore it is the same object as
     * pageStack's last element.
     */
    private BaseInflatedView currentPage;
    private MainPage mainPage;
    /**
     * Raw list of BaseInflatedView, with the bottom page first and the top page last. Pushing
     * mainPage clears it, so the main page then sits alone at index 0.
     */
    private LinkedList pageStack = new LinkedList();
    /**
     * Both timestamps are set in onResume. onPause uses resumeTime to work out how many seconds
     * the activity stayed in the foreground.
     */
    private long startTime;
    private long resumeTime;

    private SpinningDialog loadingDialog;
    /**
     * One MessageBoxDialog is shared by the download-warning, delete-record, signature-conflict
     * and exit prompts. Each show call overwrites its title, buttons, tag and listener.
     */
    private MessageBoxDialog confirmDialog;
    private DownloadProgressDialog progressDialog;
    private UpgradeMessageDialog upgradeDialog;
    private ReportDialog reportDialog;
    /**
     * Checked when a PACKAGE_UNINSTALLED event arrives. If it still matches the uninstalled
     * package, its APK is installed next, and the field is cleared after that one check.
     */
    DownloadRecord pendingDownloadRecord;
    /**
     * Starts true. It becomes false only when initContent pushes a stored recommend page, and true
     * again when RECOMMEND_PAGE_IS_CLOSE arrives.
     */
    boolean recommendClosed = true;
    String reportContent;
    private boolean pendingJumpToMyGames = false;

    public static MainActivity getInstance() {
        return instance;
    }
    
    /**
     * The navigation bar is hidden and instance is published before any branch runs, so code
     * started from either branch can already reach this activity through getInstance. Only the
     * ready branch builds content and registers for events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("Main#MainActivity onCreate");
        NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        app = (NineGameClientApplication) getApplication();
        eventManager = app.getEventBus();
        themeSwitcher = new FloatingOverlay(this);
        app.clearFromNotificationKeys();
        instance = this;
        
        // Read once here and passed either to the background upgrade check or to initContent,
        // which hands it to the MainPage constructor.
        boolean shouldShowMyGamesPage = getIntent().getBooleanExtra("launchmygamespage", false);
        
        if (!app.isAppReady()) {
        	// Runs the background check only for a fresh my-games launch. A relaunch from the
        	// recents list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and takes the guide path
        	// instead. initContent is not called on this path.
        	if (shouldShowMyGamesPage && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
    			TaskExecutor.execute(new UpgradeCheckRunnable(this, shouldShowMyGamesPage));
    		} else {
    			isMainReady = false;
                // All of the original extras are copied to the guide activity, and
                // bundle_key_from_main_activity is added so it can tell where it was started from.
                // finish() then ends this instance, which never set any content.
                Intent intent = new Intent(this, UserGuideActivity.class);
                if (this.getIntent() != null)
                    intent.putExtras(this.getIntent());
                intent.putExtra("bundle_key_from_main_activity", true);
                startActivity(intent);
                finish();
    		}
        } else {
            initContent(shouldShowMyGamesPage);
        }
        
        // Runs on every path, including right after finish() on the guide path.
        scheduleStartupTasks();
    }

	@Override
    protected void onStart() {
        super.onStart();
        
        // Walks the stack bottom to top, so every page hears onStart, including pages hidden under
        // the top one. The same loop shape is used for onStop, onResume, onPause and onDestroy.
        for(int i = 0; i < pageStack.size(); i++){
        	BaseInflatedView baseInflatedView = (BaseInflatedView) pageStack.get(i);
            if (baseInflatedView != null) {
            	baseInflatedView.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for(int i = 0; i < pageStack.size(); i++){
        	BaseInflatedView baseInflatedView = (BaseInflatedView) pageStack.get(i);
            if (baseInflatedView != null) {
            	baseInflatedView.onStop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every page is released before the listener registrations are dropped and instance is
        // cleared. A page that posts events while it is released is therefore still heard here.
        app.setAppInForeground(false);
        for(int i = 0; i < pageStack.size(); i++){
        	BaseInflatedView baseInflatedView = (BaseInflatedView) pageStack.get(i);
            if (baseInflatedView != null) {
            	baseInflatedView.onRelease();
            }
        }
        eventManager.unregisterAll(this);
        
        instance = null;
    }

    /**
     * Called only from initContent, so an instance that went to the guide screen never receives
     * bus events. Each type registered here is handled in handleMessage or by its default branch.
     */
    private void registerEventListeners() {
        eventManager.register(EventType.INSTALL_APP, this);
        eventManager.register(EventType.LAUNCH_APP, this);
        eventManager.register(EventType.UNINSTALL_APP, this);
        eventManager.register(EventType.SWITCH_PAGE, this);
        eventManager.register(EventType.POP_PAGE, this);
        eventManager.register(EventType.FORCE_UPGRADE_APP, this);
        eventManager.register(EventType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, this);
        eventManager.register(EventType.SHOW_REPORT_DIALOG, this);
        eventManager.register(EventType.PACKAGE_UNINSTALLED, this);
        eventManager.register(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY, this);
        eventManager.register(EventType.CHANGED_SLIDING_MENU_CAN_PAUSE, this);
        eventManager.register(EventType.TOGGLE_SLIDING_MENU, this);
        eventManager.register(EventType.SLIDING_MENU_CHECK_UPGRADE_TIME, this);
        eventManager.register(EventType.SLIDING_MENU_OPEN, this);
        eventManager.register(EventType.SLIDING_MENU_REBOUND, this);
        eventManager.register(EventType.SLIDING_MENU_IS_CLOSED, this);
        eventManager.register(EventType.NATIVE_DEFAULT_ACTION_STATE, this);
        eventManager.register(EventType.MAIN_PAGE_SWITCH, this);
        eventManager.register(EventType.EXIT, this);
        eventManager.register(EventType.EXTERNAL_SWITCH_PAGE, this);
        eventManager.register(EventType.CHECK_SDCARD_SIZE, this);
        eventManager.register(EventType.SHOW_UPGRADE_MESSAGE_BOX, this);
        eventManager.register(EventType.RECOMMEND_PAGE_IS_CLOSE, this);
        eventManager.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventManager.register(EventType.SHOW_VERSION_INFO_MESSAGE_BOX, this);
        eventManager.register(EventType.OPEN_ASSISTANT_PAGE, this);
        eventManager.register(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, this);
        eventManager.register(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, this);
        eventManager.register(EventType.SHOW_ANIMATIONS_TOAST, this);
        eventManager.register(EventType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, this);
        eventManager.register(EventType.HAS_NEW_VERSION, this);
        eventManager.register(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        eventManager.register(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        eventManager.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
		eventManager.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventManager.register(EventType.SHOW_ACCOUNT_TOAST, this);
		eventManager.register(EventType.ACCOUNT_STATUS_CHANGE, this);
    }
    
    private void initContent(boolean shouldShowMyGamesPage) {
        // setContentView has to come before findViewById, because container is looked up in the
        // layout that was just set. pushPage relies on container being non-null.
        setContentView(R.layout.main);
        container = (ViewGroup) findViewById(R.id.container);
        registerEventListeners();

        // Cookie setup can fail inside the WebView stack. StackOverflowError is an Error rather
        // than an Exception, so it needs a catch of its own. Either failure is logged and startup
        // goes on without cookie support.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
        	Logger.logError(e);
        } catch (StackOverflowError e) {
        	Logger.logError(e);
        }

        // The main page is pushed first, so it becomes the bottom of the stack, because pushing
        // mainPage clears the stack before adding it.
        mainPage = new MainPage(this, shouldShowMyGamesPage);
        pushPage(mainPage);
        String recommendList = app.getPrefs().getString("recommend_jsonarray_data", "");
        Logger.debug("Main#init #recommendList:" + recommendList);
        // An empty stored string means there is nothing to recommend. A non-empty value puts a
        // RecommendPage on top of the main page and marks the recommendation as open.
        if (recommendList != null && !"".equals(recommendList)) {
            pushPage(new RecommendPage(this));
            recommendClosed = false;
        }

        // MainActivityWaiter runs in the background five seconds after startup, so it does not
        // slow down the first frame.
        TaskExecutor.executeDelayedInBackground(5000L, new MainActivityWaiter(this));

        // The intent is handled only after both pages exist, because handleIntent compares
        // currentPage with mainPage. Since isMainReady is set afterwards, a notification intent
        // handled here records view state 0 or 2, unless an earlier instance left the static flag
        // true.
        handleIntent(this.getIntent());
        app.getPrefs().edit().putLong("pref_last_open_client", System.currentTimeMillis()).commit();
        isMainReady = true;
        reportAppOpen();
    }

	/**
	 * The overlay is shown when the pref_night_model preference is true and hidden otherwise.
	 * onPause always hides it through setDayMode, and the next onResume restores it from the
	 * preference.
	 */
	private void updateNightMode() {
        SharedPreferences prefs = app.getPrefs();
        boolean isNightMode = prefs.getBoolean("pref_night_model", false);
        if (isNightMode) {
            themeSwitcher.show();
        } else {
            themeSwitcher.hide();
        }
	}
    
    private void setDayMode() {
        themeSwitcher.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setAppInForeground(true);
        for(int i = 0; i < pageStack.size(); i++){
        	BaseInflatedView baseInflatedView = (BaseInflatedView) pageStack.get(i);
            if (baseInflatedView != null) {
            	baseInflatedView.onResume();
            }
        }
        // The stored night-mode setting is reapplied on each resume, since onPause hid the
        // overlay.
        updateNightMode();
        // createInstance is called again because CookieSyncManager is reached here through its
        // factory. Syncing runs only while the activity is resumed, and onPause stops it.
        CookieSyncManager.createInstance(this).startSync();
        this.startTime = System.currentTimeMillis();
        this.resumeTime = System.currentTimeMillis();
        isResumed = true;

        // The preference key joins the ucid with the literal suffix. Example: ucid 123 gives
        // "123last_sync_follow_time". The default of -1 means no sync time has been stored, and in
        // that case no follow sync is started even for a logged-in user.
        String key = NineGameClientApplication.getInstance().getAccountManager().getUcid() + "last_sync_follow_time";
        long lastSyncFollowTime = NineGameClientApplication.getInstance().getPrefs().getLong(key, -1L);
        if (AccountComponent.getInstance().isLogined() && lastSyncFollowTime != -1L) {
        	TaskExecutor.execute(new FollowSyncRunnable(this));
        }
        
        // One of two requests is sent on each resume, depending on whether ShareHelper has game-id
        // info yet. The application object, not this activity, receives the result.
        if (ShareHelper.getGameIdInfo() == null) {
			app.getNetRequester().execute(ApiRequests.getRequest1006(), app);
		} else {
			app.getNetRequester().execute(ApiRequests.getRequest1005(), app);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setAppInForeground(false);
        for(int i = 0; i < pageStack.size(); i++){
        	BaseInflatedView baseInflatedView = (BaseInflatedView) pageStack.get(i);
            if (baseInflatedView != null) {
            	baseInflatedView.onPause();
            }
        }
        setDayMode();

        // startTime is only reset here; the shown code does not read it elsewhere.
        if (this.startTime > 0) {
            this.startTime = 0;
        }

        // Records foreground time in whole seconds, truncated, with fields joined by backticks.
        // Example: resumed at 10,000 ms and paused at 75,500 ms gives 65, so the stat reads
        // network`<type name>`<type code>`65.
        if (this.resumeTime > 0) {
            NetworkState ret = NetworkUtils.getNetworkState();
            StatisticsManager.getInstance().addStat("network" + '`' + ret.getTypeName() + '`' + ret.getTypeCode() + '`' + 
            		((System.currentTimeMillis() - this.resumeTime) / 1000));
            this.resumeTime = 0;
        }

        // cleanUp runs only when the activity is really finishing, not when another activity
        // merely covers it.
        if (this.isFinishing()) {
            cleanUp();
        }

        // The listener is removed on every pause. Requests sent later with this as listener, such
        // as the version check, register it again through execute.
        app.getNetRequester().removeRequestListener((cn.lanvitor.lib.datadroid.requestmanager.RequestListener) this);

        CookieSyncManager.createInstance(this).stopSync();
        isResumed = false;
    }

    /**
     * Notifies others first, then resets the application state and drops this activity's bus
     * registrations. It also empties both the window's root view and the container, so no page
     * view outlives the activity. isMainReady goes back to false so a later handleIntent does not
     * treat the main page as ready.
     */
    private void cleanUp() {
        eventManager.post(EventType.MAIN_ACTIVITY_FINISHED, Integer.valueOf(3));
        app.resetAppState();
        isMainReady = false;
        eventManager.unregisterAll(this);
        ((ViewGroup) this.getWindow().getDecorView().getRootView()).removeAllViews();
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the intent that created the
        // activity. Only the new intent's request extras are acted on here.
        handleIntent(intent);
        
        // The share SDK returns results through this intent action. The response is passed on only
        // while the shared API object exists, and the handler object receives the outcome.
        if("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(intent.getAction())){
        	if (WeiboShare.weiboApi != null) {
        		WeiboShare.weiboApi.handleWeiboResponse(intent, new WeiboResponseHandler(this));
        	}
        }
        app.getPrefs().edit().putLong("pref_last_open_client", System.currentTimeMillis()).commit();
    }
    
	/**
	 * Turns the request extra of a launch or notification intent into a page switch, a tab switch,
	 * a dialog or an install. The request extra is removed at the end, so the same Intent object
	 * is not acted on twice. Intents replayed from the recents list are skipped as a whole.
	 */
	private void handleIntent(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
		    String requestType = intent.getStringExtra("request");
		    if (requestType != null) {
		        if ("request_gsf_detail".equals(requestType)) {
		            // A file URL to a local HTML page is built and passed through the
		            // application's URL mapper, then posted as a SWITCH_PAGE event with the game
		            // detail page id. The page is pushed later by switchToPage.
		            String relativeUrl = "file://" + app.getHtmlDir() + "/cdetaillink/sipgamedetail.html?gid=" + "504484";
		            String url = app.getUrlMapper().mapUrl(relativeUrl);
		            eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, url), 3);
		            StatisticsManager.getInstance().addStat("detail_game`ggkjdhk`504484`");
		        } else if ("request_install_apk".equals(requestType)) {
		            // The parcelled record is forwarded to the other process over the IPC client.
		            // The install itself does not happen in this activity.
		            DownloadRecord downloadRecord = (DownloadRecord) intent.getParcelableExtra("downloadRecord");
		            app.getIpcClient().sendMessage(20007, downloadRecord);
		        } else if ("request_jump_to_my_games_page".equals(requestType)) {
		            pendingJumpToMyGames = true;
		            Logger.debug("Main#handleIntent INTENT_REQUEST_JUMP_TO_MY_GAMES_PAGE#mCurPage:%s, mMainPage:%s", currentPage, mainPage);
		            // If another page is on top, the main page is brought back first, which clears
		            // the stack. The event that follows then reaches a main page that is showing.
		            if (currentPage != mainPage) {
		                pushPage(mainPage);
		            }
		            eventManager.postWithArg(EventType.JUMP_TO_MY_GAMES_ALL_GAMES_PAGE, null, 3);
		            StatisticsManager.getInstance().addStat("btn_mygame`sjzm``");
		        } else if ("request_jump_to_forum_page".equals(requestType)) {
		            AppUtils.switchToPage("forum", null, intent.getStringExtra("url"));
		        } else if ("request_jump_to_my_games_download_page".equals(requestType)) {
		            AppUtils.switchToTab("download_upgrade", 0, null, null);
		        } else if ("request_show_dialog".equals(requestType)) {
		            // A dialog id of -1, the default when the extra is missing, means no dialog is
		            // shown.
		            int dialogId = intent.getIntExtra("dialog_id", -1);
		            if (dialogId != -1) {
		                PageRouter.showMessageBox(dialogId, intent.getBundleExtra("extra_bundle"));
		            }
		        } else if ("request_jump_to_page".equals(requestType)) {
		            boolean forQuickDownload = intent.getBooleanExtra("for_quick_download", false);
		            // Quick-download jumps leave the current page in place. Every other jump first
		            // returns to the main page.
		            if (!forQuickDownload) {
		                if (currentPage != mainPage) {
		                    pushPage(mainPage);
		                }
		            }
		            int pageId = intent.getIntExtra("page_id", -1);
		            String pageType = intent.getStringExtra("page_type");
		            String extras = intent.getStringExtra("params");
		            String destUrl = intent.getStringExtra("destUrl");

		            // page_id is an ordinal into PageId.values(), so reordering the enum constants
		            // changes which page an intent opens. Example: page_id 0 selects the first
		            // constant. Any value outside [0, length) falls through to page_type and then
		            // destUrl.
		            PageId[] pageIds = PageId.values();
		            if (pageId >= 0 && pageId < pageIds.length) {
		                PageId id = pageIds[pageId];
		                Pair dataPair = null;
		                // show_in_main takes precedence over url. If neither extra is present,
		                // dataPair stays null and handleMessage ignores the SWITCH_PAGE event.
		                if (intent.hasExtra("show_in_main")) {
		                    boolean showInMain = intent.getBooleanExtra("show_in_main", false);
		                    dataPair = new Pair(id, Boolean.valueOf(showInMain));
		                }
		                else if (intent.hasExtra("url")) {
		                    String url = intent.getStringExtra("url");
		                    dataPair = new Pair(id, url);
		                }
		                eventManager.postWithArg(EventType.SWITCH_PAGE, dataPair, 3);
		            } else if (pageType != null) {
		                try {
		                    // Invalid params JSON is logged and no switch happens. A missing
		                    // params extra switches with null data.
		                    AppUtils.switchToPage(pageType, extras != null ? new JSONObject(extras) : null, (String) null);
		                } catch (JSONException e) {
		                	Logger.logError(e);
		                }
		            } else if (!TextUtils.isEmpty(destUrl)) {
		                // A non-empty destUrl is used both as the target and, once parsed, as the
		                // source of its query parameters.
		                AppUtils.switchToPage((String) null, AppUtils.parseQueryParams(destUrl, false), destUrl);
		            }
		        } else if ("notifictions_jump_to_page".equals(requestType)) {
		        	Integer notificationsType = intent.getIntExtra("notifications_type", 0);
		        	String jumpTargert = intent.getStringExtra("notifications_targert_location");
		        	//点击时的应用状态
		        	int viewState = 0;
		        	// 1 means this activity has finished initContent, 2 means the app process is
		        	// running but the main page is not ready, and 0 means neither.
		        	if(isMainReady){		        		
		        		viewState = 1;
		        	} else if(JsonUtils.isAppRunning(SystemUtils.getAppContext())) {
		        		viewState = 2;
		        	}
		        	int notificationsId = intent.getIntExtra("notifications_id", 0);
		        	int alarmType = intent.getIntExtra("notification_alarm_type", -1);
		        	long targetType = intent.getLongExtra("notification_target_type", -1L);
		        	int gameIdType = intent.getIntExtra("notification_gameId_type", -1);
		        	String statType = intent.getStringExtra("notification_stat_type");

		        	//通知的点击统计
		        	if(!TextUtils.isEmpty(statType)){
		        		// Only one click stat is recorded. A stat type wins over an alarm type,
		        		// which wins over the plain message stat. Example: alarm type 1, target
		        		// type 42, view state 2 records noti_click`gz_kc`42`2. An alarm type other
		        		// than -1 and 0–3 records nothing.
		        		StatisticsManager.getInstance().addStat("noti_click" + '`' + statType + '`' + viewState + '`');
		        	} else if(-1 != alarmType){
		        		switch(alarmType){
		        		case 0:
		        			StatisticsManager.getInstance().addStat("noti_click" + '`' + "yd_lbfh" + '`' + targetType + '`' + viewState);
		        			break;
		        		case 1:
		        			StatisticsManager.getInstance().addStat("noti_click" + '`' + "gz_kc" + '`' + targetType + '`' + viewState);
		        			break;
		        		case 2:
		        			StatisticsManager.getInstance().addStat("noti_click" + '`' + "gz_lbfh" + '`' + targetType + '`' + viewState);
		        			break;
		        		case 3:
		        			StatisticsManager.getInstance().addStat("noti_click" + '`' + "gz_azb" + '`' + gameIdType + '`' + viewState);
		        			break;
		        		}
		        	} else {
		        		StatisticsManager.getInstance().addStat("msg_click" + '`' + notificationsId + '`' + notificationsType + '`' + viewState);
		        	}

		        	//计算普通推送与网络推送消息类型有效时长
		        	String addNetWorkTime = "";
		        	// Both stores map a notification id, as a string, to its send time in
		        	// milliseconds. The network store is tried first, and the matching key is
		        	// removed so a second click is not timed again. Example: sent at 1,000,000 ms
		        	// and clicked at 1,090,500 ms gives 90 seconds and "1_90". A match in the
		        	// normal store gives "0_90".
		        	JSONObject messageNetworkIds = PrefJsonStore.getJson("notifications_push_network_ids");
		        	if(null != messageNetworkIds && messageNetworkIds.length() > 0){
		        		if(messageNetworkIds.has("" + notificationsId)){
		        			try {
		        				long sendTime = messageNetworkIds.getLong("" + notificationsId);
		        				long nowTime = System.currentTimeMillis();
		        				long durationSecond = (nowTime - sendTime) / 1000;
		        				addNetWorkTime = "1" + "_" + durationSecond;
		        				PrefJsonStore.removeKey("" + notificationsId, "notifications_push_network_ids");
		        			} catch (JSONException e) {
		        				Logger.logError(e);
		        			}
		        		}
		        	}
		        	if ("".equals(addNetWorkTime)) {
		        		JSONObject messageNormalIds = PrefJsonStore.getJson("notifications_push_normal_ids");
		        		if(null != messageNormalIds && messageNormalIds.length() > 0){
		        			if(messageNormalIds.has("" + notificationsId)){
		        				try {
		        					long sendTime = messageNormalIds.getLong("" + notificationsId);
		        					long nowTime = System.currentTimeMillis();
		        					long durationSecond = (nowTime - sendTime) / 1000;
		        					addNetWorkTime = "0" + "_" + durationSecond;
		        					PrefJsonStore.removeKey("" + notificationsId, "notifications_push_normal_ids");
		        				} catch (JSONException e) {
		        					Logger.logError(e);
		        				}
		        			}
		        		}
					}

		        	//移除msgid与notificationsId映射关系
		        	PrefJsonStore.removeKey("" + notificationsId, "notifications_msgid_mate_notifyid");

		        	// The notification type chooses the action. Types 1 and 2 first bring back the
		        	// main page and then post their own event, and every other type opens the jump
		        	// target, if there is one.
		        	switch (notificationsType) {
		        	case 1:
		        		if (currentPage != mainPage) {
		        			pushPage(mainPage);
		        		}
		        		// Each put is committed on the same editor, so the id and the upgrade flag
		        		// are both saved before the TYPE_1 event is posted.
		        		SharedPreferences.Editor perfes = app.getPrefs().edit();
		        		perfes.putInt("pref_key_from_notifictions_id", notificationsId).commit();
		        		perfes.putBoolean("pref_key_from_notifictions_upgrade", true).commit();
		        		eventManager.postWithArg(EventType.NOTIFICATIONS_TO_SHOW_TYPE_1, Boolean.valueOf(true), 3);
		        		break;
		        	case 2:
		        		if (currentPage != mainPage) {
		        			pushPage(mainPage);
		        		}
		        		// The background callback is queued before the TYPE_2 event is posted. The
		        		// two run independently.
		        		TaskExecutor.execute(new MainActivityCallback(this));
		        		eventManager.postWithArg(EventType.NOTIFICATIONS_TO_SHOW_TYPE_2, null, 3);
		        		break;
		        	default:
		        		// Without a jump target an unknown type does nothing more, but the stats
		        		// and store cleanup above have already run.
		        		if (null == jumpTargert || jumpTargert.length() <= 0) {
		        			break;
		        		}
		        		JSONObject params = new JSONObject();
		        		try {
		        			params.put("from", "msg");
		        			params.put("msgId", "" + notificationsId);
		        			params.put("a3", "" + notificationsId);
		        		} catch (JSONException e) {
		        			Logger.logException(e);
		        		}
		        		String path = AppUtils.appendParams(params, jumpTargert, true, false);
		        		if (path.startsWith("http://")) {
		        			TaskExecutor.execute(new UrlPageSwitcher(this, path));
		        			break;		        			
		        		} else {
		        			if (!path.startsWith("/")) {
		        				path = "/" + path;
		        			}
		        		}
		        		String urlStr = PageRouter.getHtmlBaseUrl(this) + path;
		        		String pageUrl = app.getUrlMapper().mapUrl(urlStr);
		        		TaskExecutor.execute(new NotificationJumper(this, notificationsId, pageUrl, alarmType));
		        		break;
		        	}
		        } 
		        intent.removeExtra("request");
		    }
		}
	}
	
    /**
     * Builds the page for a SWITCH_PAGE event and pushes it. Every push creates a new instance,
     * except PAGE_ID_MAIN_TAB, which reuses mainPage. onLoadData goes to whatever page is on top
     * after the switch: the new page, the main page, or the unchanged top page when nothing was
     * pushed, as with the test pages outside debug mode or an unlisted id.
     */
    private void switchToPage(PageId pageId, Object data) {
        switch (pageId) {
            case PAGE_ID_GAME_DETAIL:
            	pushPage(new GameDetailNativePage(this));
                break;
            case PAGE_ID_SPECIAL:
            	pushPage(new SpecialPage(this));
            	// For the special, category detail, search view and search result pages, the
            	// application also records the class name as the page the user came from.
            	app.setFromPage(SpecialPage.class.getName());
                break;
            case PAGE_ID_FORUM:
            	pushPage(new WebViewPage(this));
                break;
            case PAGE_ID_SLIDE_SHOW:
            	pushPage(new SlideShowPage(this));
                break;
            case PAGE_ID_FAVORITE:
            	pushPage(new FavoritePage2(this));
                break;
            case PAGE_ID_NETWORK_MONITOR:
            	pushPage(new NetworkMonitorGamePage(this));
                break;
            case PAGE_ID_COMMON_SETTINGS:
            	pushPage(new SettingsCommonPage(this));
                break;
            case PAGE_ID_DOWNLOAD_SETTINGS:
            	pushPage(new SettingsDownloadPage(this));
                break;
            case PAGE_ID_DOWNLOAD_UPGRADE:
            	pushPage(new DownloadUpgradePage(this));
                break;
            case PAGE_ID_FEEDBACK:
            	pushPage(new FeedbackPage(this));
                break;
            case PAGE_ID_ABOUT:
            	pushPage(new AboutPage(this));
                break;
            case PAGE_ID_CATEGORY_DETAIL:
            	pushPage(new CategoryDetailPage(this));
            	app.setFromPage(CategoryDetailPage.class.getName());
                break;
            case PAGE_ID_SEARCH_VIEW:
            	pushPage(new SearchViewPage(this));
            	app.setFromPage(SearchViewPage.class.getName());
                break;
            case PAGE_ID_MORE_PKGS:
            	pushPage(new PkgsPage(this));
                break;
            case PAGE_ID_GAME_CHANNEL:
            	pushPage(new GameChannelPage(this));
                break;
            case PAGE_ID_SETTINGS_PAGE:
            	pushPage(new SettingsMainPage(this));
                break;
			case PAGE_ID_SEARCH_RESULT:	
				pushPage(new SearchResultPage(this));
				app.setFromPage(SearchResultPage.class.getName());
				break;
            case PAGE_ID_TEST:
                // The test and debug pages open only when Logger reports debug mode.
                if (Logger.isDebug()) {
                	pushPage(new TestSettingsPage(this));
                }
                break;
            case PAGE_ID_TEST_LISTVIEW:
                if (Logger.isDebug()) {
                	pushPage(new TestListPage(this));
                }
                break;
            case PAGE_ID_TEST_LISTVIEW_INFO:
                if (Logger.isDebug()) {
                	pushPage(new SettingsInfoPage(this));
                }
                break;
            case PAGE_ID_KEYWORDS_DETAIL:
                pushPage(new CollectionCrackPages(this));
                break;
            case PAGE_ID_SPECIAL_INNER:
                pushPage(new SpecialPageInner(this));
                break;
            case PAGE_ID_DATAPACKET:
                pushPage(new PacketManagerPage(this));
                break;
            case PAGE_ID_SPECIAL_DOWNLOAD:
                pushPage(new SpecialDownloadPage(this));
                break;
            case PAGE_ID_SPACE_MANAGER:
                pushPage(new SpaceManagerPage(this));
                break;
            case PAGE_ID_WEB_DIALOG_PAGE:
            	// For this page id, data has to be a HashMap; any other type throws
            	// ClassCastException here.
            	HashMap dataMap = (HashMap) data;
                pushPage(new WebDialogPage(this, dataMap));
                break;
            case PAGE_ID_GAME_CALENDAR_PAGE:
            	pushPage(new GameCalendarPage(this));
                break;
            case PAGE_ID_MY_INSTERESTED_GAME:
                pushPage(new InterestedGamePage(this));
                break;
            case PAGE_ID_RECOMMEND:
                pushPage(new RecommendPage(this));
                break;
            case PAGE_ID_REMOTE:
            	pushPage(new RemotePage(this));
                break;
            case PAGE_ID_GIFT:
            	pushPage(new GiftPage(this));
            	 break;
            case PAGE_ID_FULLSCREEN_REMOTE:
            	pushPage(new FullScreenRemotePage(this));
            	break;
            case PAGE_ID_FULLSCREEN_COMMON:
            	pushPage(new FullScreenSpecialPage(this));
            	break;
            case PAGE_ID_ACCOUNT_MANAGER:
            	pushPage(new AccountManagerPage(this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD:
            	pushPage(new ChangePasswordPage(this));
            	break;
            case PAGE_ID_ACCOUNT_SMSCODE_LOGIN:
            	pushPage(new SmsCodeLoginPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_SMSCODE_SEND:
            	pushPage(new SmsCodeSendPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_TICKET_LOGIN:
            	pushPage(new TicketLoginPage(MainActivity.this));
            	break; 
            case PAGE_ID_ACCOUNT_UCID_LOGIN:
            	pushPage(new UcidLoginPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_REGISTER:
            	pushPage(new UcidRegisterPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_REGISTERSUCC:
            	pushPage(new UcidRegisterSuccPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD:
            	pushPage(new ForgetPasswordPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_LICENCE:
            	pushPage(new LicencePage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_SMSCODE_LOGIN_DIALOG:
            	// The *_DIALOG ids use classes of the same name from the login package, not the
            	// full-page account classes imported above.
            	pushPage(new cn.lanvitor.biz.account.pages.login.SmsCodeLoginPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG:
            	pushPage(new cn.lanvitor.biz.account.pages.login.SmsCodeSendPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_TICKET_LOGIN_DIALOG:
            	pushPage(new TicketLoginDialog(MainActivity.this));
            	break; 
            case PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG:
            	pushPage(new cn.lanvitor.biz.account.pages.login.UcidLoginPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG:
            	pushPage(new RegisterDialogPage(MainActivity.this));
            	break;
            case PAGE_ID_ACCOUNT_UCID_REGISTERSUCC_DIALOG:
            	pushPage(new RegisterSuccessPage(MainActivity.this));
            	break;
            case PAGE_ID_TEST_DOWNLOAD_PAGE:
            	pushPage(new TestDownloadPage(this));
            	break;
            case PAGE_ID_ACT_PAGE:
            	pushPage(new cn.lanvitor.biz.activitypage.MainPage(this));
            	break;
            case PAGE_ID_MAIN_TAB:
            	// data has to be a Pair of tab name and JSONObject. The tab is switched before the
            	// main page is brought back, so it is already set when the page becomes visible.
            	Pair dataPair = (Pair) data;
            	mainPage.switchTab((String) dataPair.first, (JSONObject) dataPair.second, true);
                if (currentPage != mainPage) {
                	pushPage(mainPage);
                }
                break;
            case PAGE_ID_GAME_ARTICAL_TYPE:
            	pushPage(new GameArticlePage(MainActivity.this));
            	break;
            case PAGE_ID_COMMENT_DIALOG:
            	pushPage(new CommentDialog(this));
            	break;
            case PAGE_ID_COMMENT_LIST:
            	pushPage(new CommentListPage(MainActivity.this));
            	break;
            default:
                break;
        }
        
        currentPage.onLoadData(data);
    }

    /**
     * Puts page on top of the stack and into the container. A normal page replaces everything in
     * the container, while a dialog page is added on top so the page under it stays drawn.
     * Example: stack [Main, Detail] plus an account dialog gives container [Detail view, dialog
     * view] and stack [Main, Detail, Dialog].
     */
    private void pushPage(BaseInflatedView page) {
        // Any open popup is dismissed so it does not float over the new page.
        if (PopupManager.getInstance().isShowing()) {
            PopupManager.getInstance().dismiss();
        }

        ViewType viewType = page.getViewType();
        if (currentPage != null) {
            // The old top view is hidden only when the new page is normal. Under a dialog it stays
            // visible, but it still receives onHidden and loses focus.
            if (viewType == ViewType.TYPE_NORMAL) {
                currentPage.getRootView().setVisibility(View.GONE);
            }
            currentPage.onHidden();
            currentPage.getRootView().clearFocus();
            // Flag bit 1 on a page of the same class as the current one replaces that page in the
            // stack instead of adding another entry.
            if ((page.getFlags() & 1) != 0
                    && page.getClass() == currentPage.getClass()) {
                pageStack.removeLast();
            }
        }
        // Pushing the main page clears the whole stack, which makes it the only entry. Pages that
        // were in the stack are dropped from the list here, not released.
        if (page == mainPage) {
            pageStack.clear();
        }

        // Dim the background behind an account dialog shown over a normal page
        if (viewType == ViewType.TYPE_DIALOG
        		&& currentPage.getViewType() == ViewType.TYPE_NORMAL
        		&& page instanceof AccountBasePage) {
        	try {
        		page.getRootView().setBackgroundColor(getResources().getColor(R.color.transparent_35));
        	} catch (Exception e) {
        		Logger.logException(e);
        	}
        }

        // currentPage is updated before the container is touched, so pageStack's last element and
        // currentPage match from this point on.
        currentPage = page;
        currentPage.getRootView().setVisibility(View.VISIBLE);
        pageStack.addLast(currentPage);

        if (container.getChildCount() > 0) {
            if (viewType == ViewType.TYPE_NORMAL) {
                container.removeAllViews();
            }
        }

        container.addView(currentPage.getRootView());
        currentPage.getRootView().requestFocus();
    }

    /**
     * Removes every AccountBasePage from the stack, wherever it sits, and then shows the page left
     * on top. Iterator.remove is used because removing from the list during the for-each would
     * throw ConcurrentModificationException. Example: [Main, Detail, UcidLogin, SmsCode] becomes
     * [Main, Detail], and Detail receives onShown(null).
     */
    private void restoreTopPage(Object data) {
        for (Iterator iter = pageStack.iterator(); iter.hasNext();) {
        	BaseInflatedView page = (BaseInflatedView) iter.next();
            if (page instanceof AccountBasePage) {
                iter.remove();

                // The removed pages are released and hidden. Their views are not taken out of the
                // container here.
                page.onRelease();
                page.getRootView().clearFocus();
                page.getRootView().setVisibility(View.GONE);
            }
        }
        currentPage = (BaseInflatedView) pageStack.getLast();

        // The top page's view is added only when the container is non-empty and its first child is
        // a different view. An empty container gets nothing added.
        if (container.getChildCount() > 0 && (!container.getChildAt(0).equals(currentPage.getRootView())))
        {
        	container.addView(currentPage.getRootView());
        }
	    currentPage.getRootView().setVisibility(View.VISIBLE);

        currentPage.onShown(data);
        currentPage.getRootView().requestFocus();
    }

    /**
     * Repeats popPage count times but skips the pop whenever the webpage MainPage is on top, so
     * the main page is never popped. Example: [Main, X, ActPage] with count 2 ends at [Main].
     */
    private void popPages(Object data, int count) {
    	for (int i = 0; i < count; i++) {
    		 if (!(currentPage instanceof MainPage)) {
    			 popPage(data);
    		 }
    	}
    }
    
	/**
	 * Removes the top page and shows the one under it, passing data to its onShown. With one page
	 * or none in the stack, only the popup is dismissed, so the bottom page can never be popped.
	 */
	private void popPage(Object data) {
        if (PopupManager.getInstance().isShowing()) {
            PopupManager.getInstance().dismiss();
        }

        if (pageStack.size() > 1) {
        	BaseInflatedView prevPage = (BaseInflatedView) pageStack.removeLast();
        	prevPage.getRootView().clearFocus();
        	prevPage.getRootView().setVisibility(View.GONE);
            currentPage = (BaseInflatedView) pageStack.getLast();

            // A popped dialog was the last child added, so only that child is removed. A popped
            // normal page was pushed after the container was cleared, so its view is child 0.
            if (prevPage.getViewType() == ViewType.TYPE_DIALOG) {
                container.removeViewAt(container.getChildCount() - 1);
            } else {
                container.removeViewAt(0);
                if (currentPage.getViewType() == ViewType.TYPE_DIALOG) {
                	// Re-add the last run of dialog pages together with the page beneath them
                	List<BaseInflatedView> dialogPages = new ArrayList<BaseInflatedView>();
                	// index records where the last unbroken run of dialog pages starts, and any
                	// normal page after a run resets it. Example: stack [Main, Detail, D1, D2]
                	// after a normal page is popped gives index 2, so Detail is added, then D1 and
                	// D2.
                	int index = -1;
                	int i = 0;
                    Iterator iterator = pageStack.iterator();
                    while (iterator.hasNext()) {
                        BaseInflatedView page = (BaseInflatedView) iterator.next();
                        if (page.getViewType() == ViewType.TYPE_DIALOG) {
                            Logger.debug("Main#PageStack center flow view #view:%s", page.getClass().getName());
                            if (i == 0) {
                                index = pageStack.indexOf(page);
                            }
                            i++;
                            dialogPages.add(page);
                        } else {
                            if (index != -1) {
                                dialogPages.clear();
                                index = -1;
                                i = 0;
                            }
                        }
                    }
                    if (index != -1) {
                        int start = index - 1;
                        if (start >= 0) {
                        	BaseInflatedView bgPage = (BaseInflatedView) pageStack.get(start);
                            container.addView(bgPage.getRootView());
                        }
                    }
                    for (BaseInflatedView page : dialogPages) {
                        container.addView(page.getRootView());
                    }
                } else {
                    container.addView(currentPage.getRootView());
                }
            }
            
            // The popped page is released only after the container has been rebuilt, and then the
            // new top is made visible and focused.
            prevPage.onRelease();

            currentPage.getRootView().setVisibility(View.VISIBLE);
            currentPage.onShown(data);
            currentPage.getRootView().requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	            handled = true;
	            if (currentPage != null) {
	                if (!currentPage.handleBackPressed()) {
	                    if (currentPage != mainPage) {
	                        popPage(null);
	                    } else {
	                        showExitDialog();
	                    }
	                }
	            }
	            break;
	        }
	        default:
	            handled = super.onKeyDown(keyCode, event);
	            break;
	    }
	    return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = super.onKeyUp(keyCode, event);
	    return handled;
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread and recycles msg afterwards: views change on the UI
        // thread, from a copy.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        // Each case casts msg.obj to the type that the event's sender is expected to post, and a
        // mismatch throws ClassCastException.
        switch (msg.what) {
            case SWITCH_PAGE: {
                // A SWITCH_PAGE event with no Pair is ignored, for example an intent jump that
                // carried neither show_in_main nor url.
                if (msg.obj != null) {
                    Pair dataPair = (Pair) msg.obj;
                    switchToPage((PageId) dataPair.first, dataPair.second);
                }
                break;
            }
            case POP_PAGE:
                // A web dialog gets the event data as callback data and is then popped with null.
                // Account pages are all removed together by restoreTopPage, the activity-page
                // MainPage is popped twice, and any other page is popped once with the event data
                // handed to the page below.
                if (currentPage instanceof WebDialogPage) {
                    ((WebDialogPage) currentPage).setCallbackData(msg.obj);
                    popPage(null);
                } else if (currentPage instanceof AccountBasePage) {
                    restoreTopPage(null);
                } else if (currentPage instanceof cn.lanvitor.biz.activitypage.MainPage) {
                	popPages(null, 2);
                } else {
                	popPage(msg.obj);
                }
                break;
            case LAUNCH_APP: {
	            // The launch intent is null when the package is not installed or has no launcher
	            // activity, and in that case a failure toast is shown. FLAG_ACTIVITY_NEW_TASK
	            // starts the game in its own task.
	            Intent intent = getPackageManager().getLaunchIntentForPackage((String) msg.obj);
	            if (intent != null) {
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.addCategory(Intent.CATEGORY_LAUNCHER);
		            startActivity(intent);
	            } else {
		            app.showAnimationsToast("启动应用失败!", null, 0, 0);
	            }
	            break;
            }
            case UNINSTALL_APP:
                uninstallPackage((String) msg.obj);
                break;
            case MORE_PKGS:
            	switchToPage(PageId.PAGE_ID_MORE_PKGS, msg.obj);
                break;
            case PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD:
            	showDeleteRecordDialog((DownloadRecord) msg.obj);
                break;
            case SHOW_REPORT_DIALOG:
            	showReportPage((JSONObject) msg.obj);
                break;
            case PACKAGE_UNINSTALLED: {
                if (this.pendingDownloadRecord != null) {
                    InstalledGameInfo appInfo = (InstalledGameInfo) msg.obj;
                    // The record's downloadUrl field is compared with the uninstalled package
                    // name, and its label field is used as the APK file path. The pending record
                    // is cleared whether or not the install starts, so only one uninstall event is
                    // matched.
                    if (appInfo.packageName.equals(pendingDownloadRecord.downloadUrl) && NativeUtil.fileExists(pendingDownloadRecord.label)) {
                        installApk(pendingDownloadRecord);
                    }
                    this.pendingDownloadRecord = null;
                }
                break;
            }
            case USE_SYSTEM_INSTALLER_IN_ACTIVITY: {
                // The bundle must carry the record under download_record plus the two signature
                // flags that installPackage uses.
                Bundle bundle = (Bundle) msg.obj;
                installPackage((DownloadRecord) bundle.getParcelable("download_record"), 
                		bundle.getBoolean("should_check_sign"), 
                		bundle.getBoolean("is_sign_matched"));
                break;
            }
            case SHOW_ACCOUNT_TOAST: {
            	AccountToast.showAccountToast((AnimationsToastInfo) msg.obj, this);
            	break;
            }
            case SLIDING_MENU_REBOUND:
            	popPage(msg.obj);
            	break;
            case EXIT:
            	showExitDialog();
            	break;
 	        case SHOW_VERSION_INFO_MESSAGE_BOX:{
 	        	Pair callbackPair = (Pair) msg.obj;
 	        	showDownloadWarningDialog((String) callbackPair.first, (MessageBoxCallback) callbackPair.second);
 	        	break;
 	        }
 	        case SHOW_UPGRADE_MESSAGE_BOX:{
 	        	try {
 					JSONObject dataJson = (JSONObject) msg.obj;
 					// Missing or empty data shows nothing. description, appUrl and force are
 					// required, so if any is missing getString or getBoolean throws, which is
 					// logged without showing a dialog. versionName, size and uploadTime go through
 					// the JsonUtils helpers.
 					if (dataJson != null && dataJson.length() > 0) {
 						String description = dataJson
 								.getString("description");
 						String appUrl = dataJson.getString("appUrl");
 						boolean isForce = dataJson.getBoolean("force");
 						showUpgradeDialog(description, appUrl,
 								JsonUtils.getString(dataJson, "versionName"), 
 								JsonUtils.getLong(dataJson, "size"), 
 								JsonUtils.getString(dataJson, "uploadTime"), 
 								isForce);
 					}
 				} catch (JSONException e) {
 					Logger.logException(e);
 				}
 	        	break;
 	        }
 	        case RECOMMEND_PAGE_IS_CLOSE:
 	        	this.recommendClosed = true;
 	        	break;
 	        case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:{
 	        	DownloadRecord record = (DownloadRecord) msg.obj;
 	        	// The download popup is skipped for quick-download games and for games whose
 	        	// download URL key already matches an installed game. The shared download count is
 	        	// recounted from the database either way.
 	        	if (!PullUpManager.isGameIdForQuickDownload(record.gameId)
 	        			&& NineGameClientApplication.getInstance().getRequestCenter().getInstalledGame(record.downloadUrl) == null) {
 	        		DownloadPopupWindow.show(this, record);
 	        	}
 	        	DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
 	        	myGamesDownloadCount = downloadDao.countAllRecords();
 	        	break;
 	        }
 	        case DOWNLOAD_EVENT_CANCEL:
 	        case DELETE_DOWNLOAD_RECORD_COMPLETE:
 	        	myGamesDownloadCount = DaoFactory.getDao(DownloadDao.class).countAllRecords();
 	        	break;
 	        case HAS_NEW_VERSION:
 	        	// handleCheckNewVersionResponse posts this event, so the static flag follows the
 	        	// latest version check.
 	        	hasNewVersion = (Boolean) msg.obj;
 	        	break;
 			case URL_DIRECTION_DOWNLOAD_FROM_REMOTE:{
 				// A null URL becomes an empty string. The boolean tells DownloadTask whether the
 				// download came from the remote or the local source.
 				DownloadTask.start(this,msg.obj == null ? "" : msg.obj.toString(), true);
 				break;
 			}
 			case URL_DIRECTION_DOWNLOAD_FROM_LOCAL:{
 				DownloadTask.start(this,msg.obj == null ? "" : msg.obj.toString(), false);
 				break;
 			}
 			case SHOW_ANIMATIONS_TOAST:
 				AnimationToast.showToast((AnimationsToastInfo)msg.obj, this, null, getWindow().getDecorView());
 				break;
 			case QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT:
 				PullUpManager.getInstance().addQuickDownloadInfo((JSONObject) msg.obj);
 				break;
 			case UPDATE_UPGRADE_APP_COUNT:
 				upgradeAppCount = (Integer) msg.obj;
 				break;
 			case MY_GAMES_DOWNLOAD_APP_COUNT:
 				myGamesDownloadCount = (Integer)msg.obj;
 				break;
            default:
                break;
        }
    }

    /**
     * Opens the platform uninstall prompt for the package through a package: URI. Whether the app
     * is actually removed is up to the user.
     */
    void uninstallPackage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        startActivity(intent);
    }

    /**
     * Nothing happens if the APK file at record.label is missing. When a game with the same
     * download URL key is already installed, a loading dialog is shown and GameCheckTask compares
     * the two in the background with the given signature flags. Otherwise the APK is handed
     * straight to the installer.
     */
    private void installPackage(DownloadRecord record, boolean shouldCheckDownloadRecord, boolean isSignatureMatched) {
        InstalledGameInfo appInfo = this.app.getRequestCenter().getInstalledGame(record.downloadUrl);
        if (!NativeUtil.fileExists(record.label)) {
            return;
        }

        if (appInfo != null) {
            showLoadingDialog("正在检查安装包,请稍候...");
            TaskExecutor.execute(new GameCheckTask(this, isSignatureMatched, shouldCheckDownloadRecord, appInfo, record));
        } else {
            installApk(record);
        }
    }

    /**
     * Starts the platform installer with a file URI and the APK MIME type. If no activity can
     * handle it, startActivity throws, and the exception is only logged, so the user sees nothing.
     */
    void installApk(DownloadRecord record) {
        Uri data = Uri.parse("file://" + record.label);        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
        	Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button does nothing further while the network is unavailable or no report
            // reason is chosen. Otherwise the chosen text is kept in reportContent for
            // sendReportRequest, and the listener stored as the dialog's tag is confirmed.
            case R.id.reportButton02:
                if (NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE) {
                    app.showAnimationsToast("网络已断开,反馈提交失败", null, 0, 0);
                } else {
                    reportContent = reportDialog.getSelectedText();
                    if ("".equals(reportContent)) {
                        app.showAnimationsToast("请选择举报内容!", null, 0, 0);
                    } else {
                        DialogCallback callback = (DialogCallback) reportDialog.getTag();
                        callback.onConfirm();
                    }
                }
                break;
            case R.id.reportButton01:
		        // Cancel clears the selection before notifying the stored listener.
		        reportDialog.reset();
		        DialogCallback callback = (DialogCallback) reportDialog.getTag();
		        callback.onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a single upgrade dialog. The force and normal cases differ in tag, button listener,
     * cancel listener and the stat they record. Both leave the dialog cancelable with a close
     * button.
     */
    private void showUpgradeDialog(String desc, String url, String version, long size, String uploadTime, boolean force) {
		// The installed version name is passed to the listeners alongside the download URL.
		String currentVersionName = InstalledAppsCollector.getVersionName(this);

        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeMessageDialog(this);
        }

        upgradeDialog.setTitle(getString(R.string.version_update));
        upgradeDialog.setButton2Text(getString(R.string.update_immediately));
        upgradeDialog.setVersionInfo(version, size);
        upgradeDialog.setReleaseTime(uploadTime);
        upgradeDialog.setMessage(desc);
        if(force) {
            upgradeDialog.setButton1Text(getString(R.string.close));
            upgradeDialog.setTag("UPGRADE_FORCE");
            upgradeDialog.setListener(new SelfUpgradeDialogListener(this, currentVersionName, url));
            upgradeDialog.setCancelable(true);
            upgradeDialog.setOnCancelListener(new MainCancelListener(this));
			StatisticsManager.getInstance().addStat("btn_upgradedialog`qzgx``");
        }else{
        	upgradeDialog.setButton1Text(getString(R.string.close));
            upgradeDialog.setTag("UPGRADE");
            upgradeDialog.setListener(new UpgradeDialogListener(this, currentVersionName, url));
            upgradeDialog.setCancelable(true);
            upgradeDialog.setOnCancelListener(new DialogCancelListener(this, currentVersionName));
            StatisticsManager.getInstance().addStat("btn_upgradedialog`zcgx``");
        }
        upgradeDialog.showDialog(true, false);
    }

    /**
     * The callback passed in becomes the shared dialog's listener, replacing any listener set by
     * an earlier prompt.
     */
    private void showDownloadWarningDialog(String content, MessageBoxCallback callback) {
    	if (confirmDialog == null) {
    		confirmDialog = new MessageBoxDialog(this);
    	}
    	confirmDialog.setTitle("温馨提示");
    	confirmDialog.setFirstButtonText("仍然下载");
    	confirmDialog.setSecondButtonText("暂不下载");
    	confirmDialog.setCancelable(true);
     	confirmDialog.setListener(callback);
     	confirmDialog.setMessageHtml(content);
    	confirmDialog.showWithOptions(true, false);
    }
    
    private void showDeleteRecordDialog(DownloadRecord record) {
        // A null record shows nothing. A record whose progress is 3 gets the plain message. Any
        // other record gets a two-part message whose second sentence, starting at
        // installTip.length(), is drawn in a lighter gray.
        if (record != null) {
            if (confirmDialog == null) {
                confirmDialog = new MessageBoxDialog(this);
            }
            confirmDialog.setTitle("温馨提示");
            confirmDialog.setFirstButtonText("取消");
            confirmDialog.setSecondButtonText("确认");
            if (record.progress == 3) {
				confirmDialog.setMessageHtml("删除安装包后无法恢复, 确认删除?");
			}else{
				String installTip = "确认删除该游戏下载任务?\n";
				int color = app.getResources().getColor(R.color.light_gray6);
				confirmDialog.setMessageColorSpan(installTip+"同时会删除源文件.",installTip.length(),color);
			}
            confirmDialog.setMessageTag("ASK_DELETE_DOWNLOAD_RECORD");
            // The listener holds the record so a confirm can delete that specific download.
            confirmDialog.setListener(new DownloadConfirmListener(this, record));
            confirmDialog.showWithOptions(true, false);
        }
    }

    /**
     * Package-private so background tasks in this package can ask the user to remove the installed
     * app when signatures conflict. The callback decides what happens on each button.
     */
    void showSignatureConflictDialog(MessageBoxCallback callback) {
        if (confirmDialog == null) {
            confirmDialog = new MessageBoxDialog(this);
        }

        confirmDialog.setTitle("版本升级");
        confirmDialog.setFirstButtonText("取消");
        confirmDialog.setSecondButtonText("确定");
        confirmDialog.setMessageHtml("当前安装包与现有安装包签名冲突,请卸载现有安装包后再安装.");
        confirmDialog.setMessageTag("REMOVEAPP");
        confirmDialog.setListener(callback);
        confirmDialog.showWithOptions(true, false);
    }

    private void showExitDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MessageBoxDialog(this);
        }
        confirmDialog.setTitle("退出");
        confirmDialog.setMessageTag("EXIT");
        // While downloads are pending, the exit prompt adds a checkbox tagged DOWNLOADING and uses
        // MainDialogListener. Otherwise it is a plain confirm handled by MainRefreshListener.
        if (DownloadHelper.hasPendingTasks()) {
        	confirmDialog.setFirstButtonText(getString(R.string.exit_with_download_ok));
        	confirmDialog.setSecondButtonText(getString(R.string.exit_with_download_cancel));
        	confirmDialog.setMessageHtml(getString(R.string.exit_with_download));
        	confirmDialog.setCheckBoxText("退出后继续未完成项下载");
        	confirmDialog.setCheckBoxWrapperVisible(true);
        	confirmDialog.setCheckBoxTag("DOWNLOADING");
        	confirmDialog.setListener(new MainDialogListener(this));
        	confirmDialog.showWithOptions(true, true);
		} else {
		    confirmDialog.setFirstButtonText(getString(R.string.exit_app_ok));
	        confirmDialog.setSecondButtonText(getString(R.string.exit_app_cancel));
		    confirmDialog.setMessageHtml(getString(R.string.exit_app_content));
		    confirmDialog.setListener(new MainRefreshListener(this));
		    confirmDialog.showWithOptions(true, false);
        }
    }

    /**
     * Dismissing is skipped once the activity is finishing, since by then the dialog's window may
     * already be gone.
     */
    final void hideLoadingDialog() {
        if (loadingDialog != null && !this.isFinishing()) {
            loadingDialog.dismiss2();
        }
    }

    /**
     * Hands the download to UpgradeService through the appUrl extra and tells the user it
     * continues in the background.
     */
    final void startUpgradeService(String url) {
        Intent intent = new Intent(this, UpgradeService.class);
        intent.putExtra("appUrl", url);
        startService(intent);
        app.showAnimationsToast("启动后台下载...", null, 0, 0);
    }

    /**
     * The progress dialog cannot be cancelled while ApkVerifyTask downloads and checks the URL. A
     * null URL only shows an error toast.
     */
    final void downloadApk(String url) {
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(this);
        }

        if (url == null) {
            app.showAnimationsToast("更新地址出错.", null, 0, 0);
        } else {
            progressDialog.setCancelable(false);
            progressDialog.show();
            new ApkVerifyTask(this, progressDialog).execute(url);
        }
    }
    
    /**
     * Expects the report data under "jsonObj" with gameid, gamename and gameversion. Any missing
     * key throws and is logged, so no dialog opens.
     */
    private void showReportPage(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
            	JSONObject report = jsonObject.getJSONObject("jsonObj");
            	String gameId = report.getString("gameid");
            	String gameName = report.getString("gamename");
            	String gameVersion = report.getString("gameversion");
            	showReportDialog(gameId, gameName, gameVersion);
            } catch (Exception e) {
            	Logger.logException(e);
            }
        }
    }
    
    /**
     * The dialog's tag carries a listener bound to this game, and onClick reads it back when a
     * button is pressed. The activity is passed as the dialog's click listener, which routes the
     * button clicks to onClick.
     */
    private void showReportDialog(String gameId, String gameName, String gameVersion) {
    	if (reportDialog == null) {
    		reportDialog = new ReportDialog(this, this);
    	}
    	reportDialog.setTag(new ReportDialogListener(this, gameId, gameName, gameVersion));
        reportDialog.show();
    }
    
    /**
     * The request is built from the game fields, the reportContent saved by onClick, the
     * URL-encoded device model and fixed values. Its answer comes back as request type 2001.
     */
    final void sendReportRequest(String gameId, String gameName, String gameVersion,
            					 String model, String email, String reportType,
            					 String title, String desc, String imageUrls) {
    	app.getNetRequester().execute(ApiRequests.reportDetail(gameId, gameName, gameVersion, reportContent, JsonUtils.urlEncode(Build.MODEL), 
    			"1", "", "", ""), this);
    }

    /**
     * Counts as success only when the response parses and its status equals "000000". A missing
     * bundle, a "{}" body, another status or a parse error all show the failure toast. The loading
     * dialog is dismissed after every outcome.
     */
    private void handleReportResponse(Bundle bundle) {
        try {
            String responseJson = null;
            if (bundle != null) {
            	responseJson = bundle.getString(ReportOperation.reportKey);
            }
            JSONObject reportJson = null;
            if (responseJson != null && !responseJson.equals("{}")) {
            	reportJson = new JSONObject(responseJson);
            }
            boolean succ = (reportJson != null) && "000000".equals(reportJson.getString("status"));
            if (succ) {
                app.showAnimationsToast("感谢你的参与!", null, 0, 0);
                reportDialog.reset();
            } else {
                app.showAnimationsToast("举报失败", null, 0, 0);
            }
        } catch (Exception e) {
        	Logger.logException(e);
            app.showAnimationsToast("举报失败", null, 0, 0);
        }
		loadingDialog.dismiss2();
    }

    /**
     * show can throw if the activity's window is no longer usable, and that is only logged.
     */
    public void showLoadingDialog(final String msg) {
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog(this);
        }
        loadingDialog.setMessage(msg);
        try {
            loadingDialog.show();
        } catch (Exception e) {
        	Logger.logException(e);
        }
    }

    /**
     * The process kill runs on its own named thread while this activity finishes.
     */
    final void exitApp() {
        new Thread(new AppKillRunnable(this), "KillMainProcess").start();
        this.finish();
    }

    /**
     * Returns the top of the page stack, or null before initContent has pushed anything.
     */
    public BaseInflatedView getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onRequestFinished(Request request, Bundle responseData) {
        // Request type 1501 is the version check and 2001 the report.
        switch (request.getRequestType()) {
            case 1501:
                handleCheckNewVersionResponse(responseData);
                break;
            case 2001:
            	handleReportResponse(responseData);
            	break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle responseData, int statusCode, int errorType) {
        // Errors go to the same handlers as successes, so a failed request is treated as no new
        // version or as a failed report.
        switch (request.getRequestType()) {
            case 1501:
                handleCheckNewVersionResponse(responseData);
                break;
            case 2001:
            	handleReportResponse(responseData);
            	break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	WeiboShare.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * forceUpdate skips every check. Otherwise a request is sent only when UpgradeService is not
     * running, the auto_check_new_version preference is true (its default) and the application
     * says the upgrade prompt may be shown.
     */
    public void checkNewVersion(boolean forceUpdate) {
        if (forceUpdate || (!(JsonUtils.isServiceRunning(this, UpgradeService.class.getCanonicalName()))
        		&& app.getPrefs().getBoolean("auto_check_new_version", true)))
        {
            if (forceUpdate || app.shouldShowUpgrade()) {
                requestCheckNewVersion();
	        }
        }
    }
    
    /**
     * Sends the platform SDK level and this package's versionCode. getPackageInfo failures and
     * request errors are logged as warnings, and nothing is sent.
     */
    private void requestCheckNewVersion() {
        try {
            app.getNetRequester().execute(ApiRequests.upgradeCheck(Build.VERSION.SDK,
                    String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode)), this);
        } catch (Exception e) {
        	Logger.warn("SlidMenu#SlidingMenuLogic requestCheckNewVersion cause exception: " + e.toString());
        }
    }
    
    /**
     * A non-empty JSON body means a newer version exists. In that case the flag and the current
     * versionCode are stored in preferences, otherwise the flag is cleared. HAS_NEW_VERSION is
     * posted in both cases, and the upgrade box only when a body was parsed.
     */
    private void handleCheckNewVersionResponse(Bundle respData) {
        try {
            String responseJson = null;
            if (respData != null) {
            	responseJson = respData.getString(NewVersionHandler.newVersionKey);
            }
            JSONObject newVersionJson = null;
            if (responseJson != null && !responseJson.equals("{}")) {
            	newVersionJson = new JSONObject(responseJson);
            }

            boolean hasNewVersion = false;
            SharedPreferences.Editor editor = app.getPrefs().edit();
            if (newVersionJson != null && newVersionJson.length() > 0) {
                hasNewVersion = true;
            	editor.putBoolean("pref_has_new_version", true).commit();
            	editor.putInt("pref_old_version", NineGameClientApplication.versionCode).commit();
            } else {
            	editor.putBoolean("pref_has_new_version", false).commit();
            }
            NineGameClientApplication.getInstance().getEventBus().post(EventType.HAS_NEW_VERSION, Boolean.valueOf(hasNewVersion));
            
			if (newVersionJson != null) {
				app.getEventBus().postWithArg(EventType.SHOW_UPGRADE_MESSAGE_BOX, newVersionJson, 3);
			}
        } catch (Exception e) {
        	Logger.error("SlidMenu#SlidingMenuLogic responsecheckNewVersion cause exception: " + e.toString());
        }
    }
    
	/**
	 * Uses mainPage, which is set only by initContent.
	 */
	public void refreshMainTab() {
		mainPage.initServices();
	}

    /**
     * MainDataLoader is queued on the background executor on every create, whichever branch ran.
     */
    private void scheduleStartupTasks() {
        TaskExecutor.execute(new MainDataLoader(this));
    }
    
	/**
	 * The gift-book sync is sent with sync type 1 only while the stored flag is false. This method
	 * does not set the flag itself.
	 */
	private void reportAppOpen() {
		boolean hasReported = app.getPrefs().getBoolean(PrefKeys.imeiSyncBookedListMsgKey, false);
		if (!hasReported) {
			JSONObject param = new JSONObject();
			JsonUtils.put(param, SyncGiftBookRequest.syncTypeKey, 1);
			RequestLauncher.syncGiftBook(param);
		}
	}
}
