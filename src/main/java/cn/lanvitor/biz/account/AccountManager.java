/*
 * Keeps the signed-in account's identity (ucid, sid, user name, avatar, last account and last
 * login type) in the app's setting store, and mirrors ucid, account and login type into
 * SharedPreferences so the getters can recover them. Outside the main process it logs in again
 * silently from stored history through LoginController. Two static Timers drive this:
 * SidRefreshTask re-checks the sid every minute, and LoginRefreshTask retries a failed background
 * login once. State changes go out through notifyAccountState as a JSON bundle sent with
 * BackProcMessenger. Because the timers are static, all instances share them, and they are touched
 * under the AccountManager.class lock.
 */
package cn.lanvitor.biz.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.vo.UserInfo;
import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.request.ServerUrls;
import cn.lanvitor.biz.account.core.network.ApnUtil;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.net.request.ApiRequests;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Shared by all instances; startSidRefreshTimer creates it and stopSidRefreshTimer cancels it,
     * in both cases under the AccountManager.class lock.
     */
    private static Timer refreshTimer = null;
    /**
     * Created lazily by scheduleBackgroundLogin and never cancelled in this class; each failed
     * attempt queues one more one-shot retry on it.
     */
    private static Timer loginRetryTimer = null;
    /**
     * Serves both as the delay before the first sid check and as the period between later checks.
     */
    private final long refreshIntervalMs = 60000;
    private UserInfo userInfo;
    /**
     * volatile so other threads see the flag without locking.
     */
    private volatile boolean loginInProgress;
    private NineGameClientApplication app;

    public AccountManager() {
        // initApiHost reads resources and prefs through app, so app must be assigned first.
        app = NineGameClientApplication.getInstance();
        initApiHost();
    }

    public UserInfo getUserInfo() {
        // Built lazily from the cached avatar and name when either is non-empty; if both are empty
        // and nothing was set, this returns null.
        if (userInfo == null && (!TextUtils.isEmpty(app.getSettingStore().getString("userIcon", "")) ||
                                 !TextUtils.isEmpty(app.getSettingStore().getString("clientUserName", "")))) {
            userInfo = new UserInfo();
            userInfo.avatarUrl = app.getSettingStore().getString("userIcon", "");
            userInfo.nickname = app.getSettingStore().getString("clientUserName", "");
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Passing null stores empty strings, so getUserInfo returns null until new values are
        // stored.
        this.userInfo = userInfo;
        String icon = "";
        String name = "";
        if (userInfo != null) {
            icon = userInfo.avatarUrl;
            name = userInfo.nickname;
        }
        app.getSettingStore().putString("userIcon", icon);
        app.getSettingStore().putString("clientUserName", name);
    }

    public void initApiHost() {
        SharedPreferences preferences = app.getPrefs();
        String defaultHost = app.getResources().getString(R.string.account_api_host);
        String testHost = app.getResources().getString(R.string.account_test_api_host);
        // Both reads use the same preference key, so a stored host wins in every build; only the
        // fallback differs, being the test host in debug builds and the default host otherwise.
        String hostSetting = preferences.getString(
            "pref_setting_client_account_api_host",
            defaultHost);
        String testHostSetting = preferences.getString(
            "pref_setting_client_account_api_host",
            testHost);
        ServerUrls.setHost(Logger.isDebug() ? testHostSetting : hostSetting);
    }

    public boolean isLoggedIn() {
        // Requires both a nonzero ucid and a non-empty sid; a known ucid alone (hasUcid) is the
        // condition background login starts from.
        return getUcid() != 0 && !TextUtils.isEmpty(getSid());
    }

    /**
     * True while LoginController.login runs in this process.
     */
    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    public boolean hasUcid() {
        return getUcid() != 0;
    }

    public int getUcid() {
        // The setting store is read first; when it holds 0, the SharedPreferences copy is used and
        // written back so later reads hit the store. 0 means no account.
        int ucid = app.getSettingStore().getInt("ucid", 0);
        if (ucid == 0) {
            ucid = app.getPrefs().getInt("prefs_key_last_login_ucid", 0);
            if (ucid != 0) {
                app.getSettingStore().putInt("ucid", ucid);
            }
        }
        return ucid;
    }

    public void setUcid(int ucid) {
        saveUcid(ucid);
    }

    public String getLastLoginAccount() {
        // Same fallback as getUcid: an empty stored account is replaced by the prefs copy, which
        // is then cached in the setting store.
        String account = app.getSettingStore().getString("account", "");
        if (TextUtils.isEmpty(account)) {
            account = app.getPrefs().getString("prefs_key_last_login_account", "");
            if (!TextUtils.isEmpty(account)) {
                app.getSettingStore().putString("account", account);
            }
        }
        return account;
    }

    /**
     * Writes both the setting store and the prefs mirror that getLastLoginAccount falls back on;
     * commit blocks until the prefs are written.
     */
    public void setLastLoginAccount(String account) {
        app.getSettingStore().putString("account", account);
        app.getPrefs().edit().putString("prefs_key_last_login_account", account).commit();
    }

    private void saveUcid(int ucid) {
        // setUcid and logout both write through here so the prefs mirror stays in step; logout
        // passes 0.
        app.getSettingStore().putInt("ucid", ucid);
        app.getPrefs().edit().putInt("prefs_key_last_login_ucid", ucid).commit();
    }

    public String getSid() {
        return app.getSettingStore().getString("sid", "");
    }

    public void setSid(String sid) {
        app.getSettingStore().putString("sid", sid);
    }

    public void updateSid(String sid, int timeoutMs) {
        updateSidWithCallback(sid, timeoutMs, null);
    }

    /**
     * An empty sid is ignored. In the main process the sid goes out as a session request whose
     * result reaches callback; elsewhere the sid is stored and the local refresh timer restarted,
     * and callback is not used.
     */
    public void updateSidWithCallback(String sid, int timeoutMs,
                                      cn.lanvitor.lib.datadroid.requestmanager.RequestListener callback) {
        if (!TextUtils.isEmpty(sid)) {
            if (app.isInMainProcess()) {
                app.getNetRequester().execute(ApiRequests.getSessionRequest(
                    sid, timeoutMs), callback);
            } else {
                startSidRefreshTimer(sid, timeoutMs);
            }
        }
    }

    public void requestUserInfo() {
        // In the main process request 10010 makes the request-service process stop its sid
        // refresh timer; outside it the timer is stopped here directly.
        if (app.isInMainProcess()) {
            app.getNetRequester().execute(ApiRequests.getRequest10010(), null);
        } else {
            stopSidRefreshTimer();
        }
    }

    public String getUserName() {
        // Every occurrence of "星星" is removed from the value returned; the stored name keeps it.
        return app.getSettingStore().getString("userName", "").replace("星星", "");
    }

    public void setUserName(String userName) {
        app.getSettingStore().putString("userName", userName);
    }

    public void setLastLoginType(int loginType) {
        app.getSettingStore().putInt("prefs_key_last_login_type", loginType);
        app.getPrefs().edit().putInt("prefs_key_last_login_type", loginType).commit();
    }

    public int getLastLoginType() {
        // -1 marks a missing type; only then is the prefs copy read, and unlike getUcid it is not
        // copied back.
        int type = app.getSettingStore().getInt("prefs_key_last_login_type", -1);
        return type == -1 ? app.getPrefs().getInt("prefs_key_last_login_type", -1)
                : type;
    }

    public long getSidRefreshTime() {
        // Wall-clock millis of the last sid store or successful refresh; 0 if never set.
        return app.getSettingStore().getLong("refresh_sid_time", 0L);
    }

    public void setSidRefreshTime(long time) {
        app.getSettingStore().putLong("refresh_sid_time", time);
    }

    public void scheduleBackgroundLogin() {
        // Runs only when an account is known but no sid is held. On failure one retry is queued 60
        // s later; that retry calls tryBackgroundLogin directly, so it does not queue another.
        if (hasUcid() && TextUtils.isEmpty(getSid())) {
            if (!tryBackgroundLogin()) {
                synchronized (AccountManager.class) {
                    if (loginRetryTimer == null) {
                        loginRetryTimer = new Timer();
                    }
                    loginRetryTimer.schedule(new LoginRefreshTask(this), 60000L);
                }
            }
        }
    }

    public boolean tryBackgroundLogin() {
        boolean result = false;
        // The main process never attempts a login here; it only reports UNLOGINED and returns
        // false.
        if (!app.isInMainProcess()) {
            Logger.debug("AccountManager# start refresh or background login...");
            int loginType = getLastLoginType();
            if (loginType == -1) {
                Logger.debug("AccountManager# can not get last login type, return");
                result = false;
            } else if (getUcid() == 0) {
                result = false;
            } else {
                LoginParams loginParams = new LoginParams();
                loginParams.setLoginType(loginType);
                loginParams.setLoginFlow(2);
                SdkResponse response = null;
                // 账号登录历史
                if (loginType == 0) {
                    // Type 0 looks up the history entry for the last login account and logs in
                    // with the password LoginController keeps for it; with no entry it reports
                    // UNLOGINED.
                    SessionDetail sessionDetail = ManagerProvider.getConfigManager()
                            .findByAccount(this.getLastLoginAccount());
                    if (sessionDetail != null) {
                        String account = sessionDetail.getAccount();
                        String password = LoginController.getHistoryField(account, loginType);
                        loginParams.setAccount(account);
                        loginParams.setPassword(password);
                        loginParams.setLoginChannel(1);
                        Logger.debug("AccountManager# login type:" + loginType + ", " +
                                 "account:" + account);
                        response = LoginController.loginDirect(loginParams);
                    } else {
                        Logger.debug("AccountManager# ucid login history not found");
                        notifyAccountState(AccountState.UNLOGINED);
                        return false;
                    }
                } else if (loginType == 3) {
                    Logger.debug("AccountManager# last login account is mobile");
                    // Type 3 logs in by ticket, passing the stored ticket for the account as the
                    // captcha.
                    AccountInfo accountInfo = ManagerProvider.getSessionManager()
                            .findAccountRecord(this.getLastLoginAccount());
                    if (accountInfo != null) {
                        String account = accountInfo.getAccount();
                        String captcha = ManagerProvider.getSessionManager().getTicket(account);
                        loginParams.setAccount(account);
                        loginParams.setCaptcha(captcha);
                        Logger.debug("AccountManager# login type:" + loginType + ", " +
                                 "account:" + account);
                        response = LoginController.loginByTicket(loginParams);
                    } else {
                        Logger.debug("AccountManager# mobile login history not found");
                        notifyAccountState(AccountState.UNLOGINED);
                        return false;
                    }
                }
                // response stays null for any login type other than 0 or 3, which reaches the last
                // else below.
                if (response != null && response.isSuccess()) {
                    try {
                        Logger.debug("AccountManager# background login/refresh sid success");
                        JSONObject resultJson = (JSONObject) response.getData();
                        String sid = resultJson.optString("sid");
                        // optInt yields 0 when timeout is absent; the value travels through
                        // updateSid into SidRefreshTask and from there into shouldRefreshSid.
                        int timeout = resultJson.optInt("timeout");
                        setUserName(resultJson.optString("nickName"));
                        if (!TextUtils.isEmpty(sid)) {
                            // This code only runs outside the main process, so updateSid here
                            // always stores the sid and restarts the refresh timer.
                            this.updateSid(sid, timeout);
                        }
                        // optInt yields 0 when ucid is absent, which leaves hasUcid false
                        // afterwards.
                        this.setUcid(resultJson.optInt("ucid"));
                        this.setLastLoginAccount(loginParams.getAccount());
                    } catch (Exception e) {
                        Logger.error(e);
                        // A parse failure returns false without notifying any state.
                        return false;
                    }
                    this.notifyAccountState(AccountState.LOGINED);
                    result = true;
                } else if (response != null && (response.getCode() == 101 ||
                                                response.getCode() == 103 ||
                                                response.getCode() == 139 ||
                                                response.getCode() == 140)) {
                    Logger.debug(
                        "AccountManager# background login/refresh sid fail, maybe user change " +
                        "the password.");
                    // For these four codes the stored account is cleared; logout itself notifies
                    // UNLOGINED.
                    this.logout();
                    return false;
                } else if (response != null && response.getCode() != -3) {
                    Logger.debug(
                        "AccountManager# background login/refresh sid fail, error msg : " +
                        (response == null ? "" : response.getMessage()));
                    notifyAccountState(AccountState.UNLOGINED);
                    return false;
                } else {
                    Logger.debug("AccountManager# background login/refresh sid fail, network error.");
                    notifyAccountState(AccountState.UNLOGINED);
                    return false;
                }
            }
        } else {
            notifyAccountState(AccountState.UNLOGINED);
            result = false;
        }
        return result;
    }

    public void logout() {
        // ucid and sid are cleared before notifyAccountState so isLoggedIn is false and the
        // message carries an empty sid, an empty nickname and ucid 0.
        saveUcid(0);
        setSid("");
        setUserName("");
        notifyAccountState(AccountState.UNLOGINED);
        // After the notification, the sid refresh is stopped as requestUserInfo describes, and
        // then the cached avatar and name are cleared.
        requestUserInfo();
        setUserInfo(null);
    }

    /**
     * Elapsed time is measured from getSidRefreshTime. A refresh is due once it exceeds
     * timeoutMs*1000 minus 900000 ms and the network is connected. For example, timeoutMs 3600
     * gives 3,600,000 − 900,000 = 2,700,000 ms, so a refresh is due after 45 minutes. A negative
     * elapsed time (clock set back) returns true without checking the network.
     */
    final boolean shouldRefreshSid(int timeoutMs) {
        boolean result = true;
        long elapsedTime = System.currentTimeMillis() - getSidRefreshTime();
        if (elapsedTime >= 0) {
            // timeoutMs 0 makes the threshold −900000, so every tick is due while connected. The
            // product is int arithmetic, so values above 2,147,483 wrap before the subtraction.
            if (elapsedTime > timeoutMs * 1000 - 900000) {
                if (!ApnUtil.isNetworkConnected(
                    NineGameClientApplication.getInstance())) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stores the sid and resets the refresh clock, then replaces any running timer with one that
     * fires 60 s from now and every 60 s after. stopSidRefreshTimer re-enters the class lock
     * already held here, which Java monitors allow.
     */
    synchronized public void startSidRefreshTimer(String sid, int timeoutMs) {
        if (!TextUtils.isEmpty(sid)) {
            setSid(sid);
            setSidRefreshTime(
                System.currentTimeMillis());
            synchronized (AccountManager.class) {
                stopSidRefreshTimer();
                refreshTimer = new Timer();
                refreshTimer.schedule(new SidRefreshTask(this, timeoutMs),
                                      new Date(System.currentTimeMillis() + refreshIntervalMs),
                                      refreshIntervalMs);
            }
        }
    }

    public void notifyAccountState(AccountState state) {
        // LOGINED also sends the sync-follow broadcast before the state message.
        if (state.equals(AccountState.LOGINED)) {
            app.sendSyncFollowBroadcast();
        }
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (getUcid() == 0 || !TextUtils.isEmpty(getSid())) {
                getUcid();
            }
            PromptParams params = LoginFacade.getCurrentParams();
            // tag is the current prompt title, or empty when LoginFacade has no params.
            String tittle = params != null ? params.getTitle() : "";
            data.put("tag", tittle);
            // These fields are blanked unless isLoggedIn holds; after logout, for example, the
            // message has state "unlogined" with sid "", nickname "" and ucid 0.
            data.put("sid", isLoggedIn() ? getSid() : "");
            data.put("nickname", isLoggedIn() ? getUserName() : "");
            data.put("ucid", isLoggedIn() ? getUcid() : 0);
            root.put("state", state.name().toLowerCase(Locale.US));
            root.put("data", data);
        } catch (JSONException e) {
            // On a JSON error the partly filled root is still sent.
            Logger.error(e);
        }
        AccountLogger.debug("AccountManager", "accountStateChangeNotify", root.toString());
        Bundle bundle = new Bundle();
        // status carries the enum ordinal, so reordering AccountState constants changes the values
        // receivers see.
        bundle.putInt("status", state.ordinal());
        bundle.putString("data", root.toString());
        BackProcMessenger.sendParcelable(
            60001,
            bundle);
    }

    public void stopSidRefreshTimer() {
        synchronized (AccountManager.class) {
            // Does nothing when no timer exists; nulling the field lets startSidRefreshTimer build
            // a new one, since a cancelled Timer cannot schedule again.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

}
