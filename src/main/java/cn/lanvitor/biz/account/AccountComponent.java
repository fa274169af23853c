/*
 * Connects the app to the account layer. On construction it chooses the account API host,
 * registers for network changes and records the last login type. Init, manual, pull and auto
 * logins go through InitController and LoginFacade, and every state change is posted as an
 * ACCOUNT_STATUS_CHANGE event whose payload is a JSON string. InitCallback sends init results back
 * into notifyAccountState or autoLogin. At most one BaseResponseHandler waits between login(...)
 * and notifyCallback, which answers it once and then drops it. Auto login and logout run through
 * TaskExecutor rather than on the calling thread.
 */
package cn.lanvitor.biz.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.BaseResponseHandler;
import cn.lanvitor.biz.account.common.LoginType;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.common.SimpleCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.KeyValue;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.control.InitController;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.request.ServerUrls;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.install.GiftNotificationManager;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountComponent implements MessageListener {
	/**
	 * Package-private so LogoutTask can reach the account manager through it.
	 */
	NineGameClientApplication app = NineGameClientApplication.getInstance();
	private MessagePump eventBus = app.getEventBus();
	private Resources resources = app.getResources();
	private SharedPreferences prefs = app.getPrefs();

	private LoginType loginType = LoginType.DEFAULT_LOGIN;
	/**
	 * Only the latest handler is kept, so a second login(...) call replaces an earlier one that
	 * was never answered.
	 */
	private BaseResponseHandler pendingCallback;
	private Boolean autoLoginEnabled = true;
	/**
	 * Changed only through the increment and decrement methods below; this class never checks its
	 * value.
	 */
	private int pendingRequests = 0;
	/**
	 * Replaced in the constructor with the live state, so the first network event is compared with
	 * the state at construction time.
	 */
	private NetworkState networkState = NetworkState.UNAVAILABLE;

	/**
	 * Stays -1 until refreshSessionState runs, which the constructor calls.
	 */
	private int lastSessionState = -1;

	public AccountComponent() {
		eventBus.register(EventType.NETWORK_STATE_CHANGED, this);
		AccountGlobals.context = app;
		// Debug builds set this flag to true, which selects the test-host default below.
		AccountGlobals.initialized = Logger.isDebug();

		String des = getResources().getString(R.string.account_api_host);
		String test = getResources().getString(R.string.account_test_api_host);

		// Both reads use the same preference key and differ only in their defaults. When the key
		// is stored, both return the stored value and the choice below has no effect.
		String defaultUrl = prefs.getString("pref_setting_client_account_api_host", des);
		String testUrl = prefs.getString("pref_setting_client_account_api_host", test);
		// Release build with nothing stored uses account_api_host; debug build with nothing stored
		// uses account_test_api_host.
		String url = !AccountGlobals.initialized ? defaultUrl : testUrl;
		logToServer(url);
		networkState = NetworkUtils.getNetworkState();
		refreshSessionState();
	}

	public LoginType getLoginType() {
		return loginType;
	}

	/**
	 * 非常规情况的拉起登录
	 * 
	 * @param sourceType
	 */
	public void setLoginType(LoginType sourceType) {
		// The value set here is sent as "src" in every switchPage payload.
		loginType = sourceType;
	}

	/**
	 * 初始化
	 */
	public void init() {
		AccountLogger.debug("AccountComponent", "init", "t1:"
				+ System.currentTimeMillis());
		// INITING is posted before init starts, so listeners see it before any result state.
		notifyAccountState(AccountState.INITING);
		// With false, a successful init posts INITED and then UNLOGINED and never logs in.
		InitController.init(createInitCallback(false));
	}

	public void initAndAutoLogin() {
		AccountLogger.debug("AccountComponent", "initAndAutoLogin", "t1:"
				+ System.currentTimeMillis());
		notifyAccountState(AccountState.INITING);
		setLoginType(LoginType.DEFAULT_LOGIN);
		// With true, a successful init that is not a first login goes on to autoLogin instead of
		// posting INITED.
		InitController.init(createInitCallback(true));
	}

	public void relogin() {
		manualLogin(false);
	}

	/**
	 * 手动登录
	 */
	public void manualLogin(boolean needSwitchAccount) {
		AccountLogger.debug("AccountComponent", "manualLogin", "t1:"
				+ System.currentTimeMillis());
		AccountLogger.debug("AccountComponent", "manualLogin", "手动登录");
		// UNLOGINED is posted before the login UI starts.
		notifyAccountState(AccountState.UNLOGINED);
		setLoginType(LoginType.DEFAULT_LOGIN);
		LoginFacade.startManualLogin(needSwitchAccount);
	}

	void autoLogin() {
		AccountLogger.debug("AccountComponent", "autoLogin", "自动登录");
		notifyAccountState(AccountState.LOGINING);
		// LOGINING is posted on the calling thread, and the login itself runs on TaskExecutor.
		TaskExecutor.execute(new AutoLoginTask(this));
	}

	/**
	 * 登出
	 */
	public void logout(Context context, SimpleCallback callback) {
		// The dialog is created and shown on the caller's thread; LogoutTask dismisses it once
		// logout finishes.
		SpinningDialog logoutDialog = AccountViewUtils.createLoadingDialog(
				context,
				context.getResources()
						.getString(R.string.dialog_logout_tips));
		AccountViewUtils.showLoadingDialog(logoutDialog);
		TaskExecutor.execute(new LogoutTask(this, context, logoutDialog, callback));
	}

	void clearLoginData(Context context) {
		AccountGlobals.retryCount = -1;
		InterestManager.getInstance().clearAllFollow(context);
		new GiftNotificationManager(NineGameClientApplication.getInstance()).getGiftCount();
	}

	/**
	 * 登录(利用callback传递登录结果)
	 */
	public void login(BaseResponseHandler callback) {
		// Pull login: the handler stays here until notifyCallback answers it.
		pendingCallback = callback;
		setLoginType(LoginType.PULL_LOGIN);
		LoginFacade.startLoginWithParams(callback.getService());
	}

	public void notifyCallback(boolean success, String info,
			JSONObject infoObject) {
		// Does nothing when no login is pending; clearing the handler makes any later call a no-op
		// too.
		if (pendingCallback != null) {
			pendingCallback.onResponse(success, info, infoObject);
			pendingCallback = null;
		}
	}

	private RequestCallback createInitCallback(boolean autologin) {
		return new InitCallback(this, autologin);
	}

	/**
	 * 登录
	 */
	public void login(Context context, BaseResponseHandler callback,
			KeyValue keyValue) {
		pendingCallback = callback;
		PromptParams params = callback.getService();
		// Integer.parseInt throws on a footer that is not numeric. Example: footer "123" with ucid
		// 123 logs in directly; an empty footer or ucid 456 shows the account switch dialog.
		// Unlike the other login, this path leaves loginType unchanged.
		if (!StringUtils.isEmpty(params.getFooter())
				&& getUcid() == Integer.parseInt(params.getFooter())) {
			LoginFacade.startLoginWithParams(params);
		} else {
			LoginFacade.showAccountSwitchDialog(context, params, keyValue);
		}
	}

	public void switchPage(PageId page, Object obj) {
		switchPage(page, obj, null);
	}

	/**
	 * @param extra
	 *            额外的参数
	 */
	public void switchPage(PageId page, Object obj, Object extra) {
		JSONObject json = new JSONObject();
		try {
			json.put("obj", obj);
			json.put("src", getLoginType());
			// org.json drops a key whose value is null, so a null extra leaves out "obj2".
			json.put("obj2", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(page, json),
				3);
	}

	public void popPage(Integer code) {
		eventBus.postWithArg(EventType.POP_PAGE, code, 3);
	}

	/**
	 * 账户更新统发函数
	 * 
	 * @param state
	 */
	public void notifyAccountState(AccountState state) {
		// On LOGINED the follow-sync broadcast is sent before the state event is posted.
		if (state.equals(AccountState.LOGINED)) {
			// 登录成功,发帐号已更新广播
			app.sendSyncFollowBroadcast();
		}
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			PromptParams params = LoginFacade.getCurrentParams();
			data.put("tag", (params != null) ? params.getTitle() : "");
			// Each account field falls back to "" or 0 when not logged in, so listeners always get
			// all four keys.
			data.put("sid", app.getAccountManager()
					.isLoggedIn() ? app
					.getAccountManager().getSid() : "");
			data.put("nickname",
					app.getAccountManager()
							.isLoggedIn() ? app
							.getAccountManager().getUserName() : "");
			data.put("ucid", app.getAccountManager()
					.isLoggedIn() ? app
					.getAccountManager().getUcid() : 0);
			// Locale.US keeps the lowercasing independent of the device locale; for example
			// LOGINED becomes "logined".
			json.put("state", state.name().toLowerCase(Locale.US));
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The payload carries the session id, so only the state is logged
		AccountLogger.debug("AccountComponent", "accountStateChangeNotify",
				state.name().toLowerCase(Locale.US));
		// The pair carries the enum itself plus the JSON text.
		Pair accountState = new Pair(state, json.toString());
		eventBus.postWithArg(EventType.ACCOUNT_STATUS_CHANGE, accountState,
				3);
	}

	/**
	 * 获取当前包资源
	 */
	public Resources getResources() {
		return resources;
	}

	/**
	 * 服务器切换
	 * 
	 * @param url
	 */
	public void logToServer(String url) {
		// Sets the host that ServerUrls uses for account requests.
		ServerUrls.setHost(url);
	}

	public static AccountComponent getInstance() {
		// Returns the instance held by the application; this method creates none.
		return NineGameClientApplication.getInstance().getAccountService();
	}

	public int getPendingRequests() {
		return pendingRequests;
	}

	public void incrementPendingRequests() {
		pendingRequests++;
	}

	public void decrementPendingRequests() {
		pendingRequests--;
	}

	public void logStat(String id) {
		StatisticsManager.getInstance().addStat(id);
	}

	@Override
	public void handleMessage(Message2 message) {
		switch (message.what) {
		case NETWORK_STATE_CHANGED:
			onNetworkStateChanged();
			break;
		}
	}

	private void onNetworkStateChanged() {
		NetworkState newState = NetworkUtils.getNetworkState();
		// Auto login runs only when the state moves from UNAVAILABLE to any other state and no
		// login is already in progress.
		if (networkState == NetworkState.UNAVAILABLE
				&& newState != NetworkState.UNAVAILABLE
				&& !app.getAccountManager()
						.isLoginInProgress()) {
			autoLogin();
		}
		// Records the current state as the baseline for the next change event.
		networkState = NetworkUtils.getNetworkState();
	}

	public boolean isLogined() {
		return app.getAccountManager()
				.isLoggedIn();
	}

	public int getUcid() {
		return app.getAccountManager().getUcid();
	}

	public String getSid() {
		return app.getAccountManager().getSid();
	}

	public String getNickname() {
		return app.getAccountManager().getUserName();
	}

	public void refreshSessionState() {
		// Stores LoginFacade's answer; this class never reads it again.
		lastSessionState = LoginFacade.determineLastLoginType();
	}

	/**
	 * 判断登录标志的状态
	 */
	public boolean isLoginFlagSet() {
		// Reflects AccountGlobals.sdkReady, not the login state.
		return AccountGlobals.sdkReady;
	}

}
