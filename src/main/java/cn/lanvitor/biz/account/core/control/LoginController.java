/*
 * Runs account login against a remote SDK service and records the outcome locally. login waits for
 * system config and then picks a flow by login type: password, empty, SMS code, ticket or QQ. Each
 * flow posts one request through SdkHttpWorker and maps server codes to user-facing failures. On
 * success it writes sid, ucid and user data into AccountManager, AccountGlobals and LoginPrefs,
 * and saves a history record through the ManagerProvider DAOs. Password change, remote history
 * sync and history lookups use the same stores. All state lives in static fields, and every method
 * that assigns currentRequest is a synchronized static method, so they run one at a time on the
 * class lock.
 */
package cn.lanvitor.biz.account.core.control;

import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.biz.account.core.common.AppState;
import cn.lanvitor.biz.account.core.common.DeviceInfo;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.AccountHistoryDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidGameidDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidHistoryDao;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.model.LoginSession;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.request.SdkHttpWorker;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.request.params.ChangePasswordRequest;
import cn.lanvitor.biz.account.core.request.params.LoginRequest;
import cn.lanvitor.biz.account.core.request.params.QqLoginRequest;
import cn.lanvitor.biz.account.core.request.params.SendSmsRequest;
import cn.lanvitor.biz.account.core.request.params.SmsCodeLoginRequest;
import cn.lanvitor.biz.account.core.request.params.TicketLoginRequest;
import cn.lanvitor.biz.account.core.request.params.UcidHistoryRequest;
import cn.lanvitor.biz.account.core.util.JsonUtil;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.crypto.CryptoUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.state.ResultCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

    private static Timer timer = null;
    /**
     * Created lazily by markCaptchaRequired. Holds the accounts whose most recent password-login
     * response carried isCheckCaptcha 1. Being static, it is kept only in memory for the life of
     * the process.
     */
    private static Set checkCaptchaAccounts = null;
    private static boolean captchaSwitch = false;
    /**
     * Holds the worker for the request in flight. It is assigned just before postService and reset
     * to null right after, and only inside synchronized methods.
     */
    private static SdkHttpWorker currentRequest = null;
    /**
     * Each login flow sets this to false after a successful response. Nothing in this class sets
     * it to true.
     */
    private static boolean loginBusy = false;
    private static long lastActionTime = 0;
    public static boolean autoLoginEnabled = false;
    public static ResultCallback accountCallback = null;
    public static ResultCallback ticketCallback = null;
    public static ResultCallback smsCallback = null;

    /**
     * Same as login(loginParams, true).
     */
    public static SdkResponse login(LoginParams loginParams) {
        return login(loginParams, true);
    }

    /**
     * If waitForSystemConfig returns false, no request is sent and the caller gets a network
     * error. Otherwise the manager's in-progress flag is set for the whole login, and the finally
     * block clears it even if doLogin throws.
     */
    public static SdkResponse login(LoginParams loginParams, boolean verify) {
        if (SystemConfigController.waitForSystemConfig()) {
            AccountManager manager = NineGameClientApplication.getInstance().getAccountManager();
            manager.setLoginInProgress(true);
            try {
                return doLogin(loginParams, verify);
            } finally {
                manager.setLoginInProgress(false);
            }
        }
        return SdkResponse.ofError("网络错误，请稍后再试");
    }

    /**
     * Picks the flow by login type: 0 is password, 1 is empty, 301 is QQ. For type 3, an empty
     * captcha selects SMS-code login, and a non-empty one is sent as a ticket. Any other type
     * leaves the result null, so callers of login can get null back.
     */
    private static SdkResponse doLogin(LoginParams loginParams, boolean verify) {
        SdkResponse ucLogin = null;
        AccountLogger.debug("LoginCtrl", "login", "开始登录");
        if (loginParams.getLoginType() == 0) {
            ucLogin = ucLogin(1, loginParams, verify);
        } else if (loginParams.getLoginType() == 1) {
            ucLogin = emptyLogin(loginParams);
        } else if (loginParams.getLoginType() == 3) {
            ucLogin = (StringUtils.isEmpty(loginParams.getCaptcha())) ? mobileLogin(loginParams, verify) : ticketLogin(loginParams, verify);
        } else if (loginParams.getLoginType() == 301) {
            ucLogin = qqLogin(loginParams, verify);
        }
        AccountLogger.debug("LoginCtrl", "login", "结束登录");
        return ucLogin;
    }

    /**
     * retries is the number of extra attempts allowed after code 133; login passes 1. Trace: the
     * first post returns 133, the key refresh works and the channel is 0, so ucLogin(0) runs. If
     * that also returns 133, retries is 0 and the -5 network failure comes back, so there are at
     * most two posts. Re-entering this method is allowed because Java monitors are reentrant. If
     * packLoginData throws, no request is sent and code 101 is returned with the exception's
     * message.
     */
    private static synchronized SdkResponse ucLogin(int retries, LoginParams loginParams, boolean verify) {
        LoginRequest loginRequest;
        try {
            loginRequest = packLoginData(loginParams);
        } catch (Exception e) {
            return SdkResponse.ofFailure(101, e.getMessage());
        }
        SdkResponse postService;
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.login", loginRequest, AppState.userId);
        currentRequest = null;
        AccountLogger.info("LoginCtrl", "ucLogin", "执行ucid登录，用户名：" + loginParams.getAccount() + ",登录结果：" + postService.getCode() + ",登录响应码：" + postService.getCode());
        JSONObject json = null;
        // Data may be absent or not a JSONObject on failures, and then the captcha set is left
        // alone. A value of 0 removes the account from the set and 1 adds it. Any other value is
        // only logged.
        if (postService.getData() instanceof JSONObject) {
            json = (JSONObject) postService.getData();
        }
        if (json != null) {
            int optInt = json.optInt("isCheckCaptcha", 0);
            if (optInt == 0) {
                markCaptchaRequired(loginParams.getAccount(), false);
            } else if (optInt == 1) {
                markCaptchaRequired(loginParams.getAccount(), true);
            } else {
                AccountLogger.error("LoginCtrl", "ucLogin", "server return isCheckCaptcha error");
            }
        }
        // On success the response data is cast to JSONObject unchecked. If ucid, sid or timeout is
        // missing, getInt or getString throws a JSONException. The catch logs it and skips every
        // step that follows, including saving the sid and the history record.
        if (postService.isSuccess()) {
            loginBusy = false;
            LoginPrefs.setLastUcidAccount(loginParams.getAccount());
            if (LoginPrefs.isLoggedOut()) {
                LoginPrefs.setLoggedOut(false);
            }
            JSONObject result = (JSONObject) postService.getData();
            try {
                int ucid = result.getInt("ucid");
                AccountManager manager = NineGameClientApplication.getInstance().getAccountManager();
                manager.setUcid(ucid);
                manager.setLastLoginAccount(loginParams.getAccount());
                AccountGlobals.baseUrl = "示例应用";
                manager.setUserName(result.optString("nickName"));
                manager.setLastLoginType(loginParams.getLoginType());
                Bundle bundle = new Bundle();
                bundle.putInt("ucid", ucid);
                saveSid(result.getString("sid"), result.getInt("timeout"));
                AccountGlobals.loginParams = loginParams;
                AccountGlobals.appKey = loginParams.getAccount();
                // Gets the password exactly as it was sent: RSA ciphertext for channel 0, or the
                // page-supplied value for channel 1. This is what gets remembered.
                saveUcidHistory(loginParams, loginRequest.getPassword());
                // secure becomes true only when an earlier, non-zero ucid was stored and differs
                // from this one. Example: retryCount 0 gives false; retryCount 1001 followed by a
                // login as 1002 gives true. In both cases retryCount then holds 1002.
                AccountGlobals.sdkReady = false;
                AccountGlobals.logEnabled = false;
                if (AccountGlobals.retryCount == ucid || AccountGlobals.retryCount == 0) {
                    AccountGlobals.secure = false;
                } else {
                    AccountGlobals.secure = true;
                }
                AccountGlobals.retryCount = ucid;
                // loggedIn was just set by saveUcidHistory. It is true only when a stored
                // random-password record matched this login.
                if (AccountGlobals.loggedIn) {
                    LoginPrefs.markLoggedIn();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AccountLogger.error("LoginCtrl", "ucLogin", result.toString());
            }
        } else if (postService.getCode() == 101) {
            // A wrong-password answer clears randomPassword on the stored record, so a remembered
            // password is not offered again for this account.
            SessionDetail ucidRecord = findUcidRecord(loginParams.getAccount());
            if (ucidRecord != null && ucidRecord.isRandomPassword()) {
                ucidRecord.setRandomPassword(false);
                saveUcidRecord(ucidRecord);
            }
            postService = SdkResponse.ofFailure(101, "账号或密码错误，请重新输入");
        } else if (postService.getCode() == 102) {
            postService = SdkResponse.ofFailure(102, "账号或密码错误，请重新输入");
        } else if (postService.getCode() == -3) {
            postService = SdkResponse.ofFailure(-3, "网络错误，请稍后再试");
        } else if (postService.getCode() == 133) {
            if (!CryptoUtils.refreshPublicKey()) {
                postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
            } else if (loginParams.getLoginChannel() == 0) {
                postService = retries > 0 ? ucLogin(retries - 1, loginParams, verify) : SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
            } else {
                postService = SdkResponse.ofFailure(101, "验证失败，请重新输入密码！");
            }
        } else if (postService.getCode() == 134) {
            if (loginParams.getLoginChannel() == 1) {
            }
            postService = SdkResponse.ofFailure(101, "验证失败，请重新输入密码！");
        } else if (postService.getCode() == 10) {
            postService = SdkResponse.ofFailure(10, "请求参数错误");
        } else if (postService.getCode() == -11 || postService.getCode() == 12 || postService.getCode() == 13) {
            postService = postService;
        } else if (postService.getCode() == 99) {
            postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postService;
    }

    /**
     * Sends the same request as ucLogin but makes no retry on 133. It does not update the captcha
     * set, the sid, AccountManager or history, and it only remaps code 99.
     */
    public static synchronized SdkResponse loginDirect(LoginParams loginParams) {
        LoginRequest packLoginData;
        SdkResponse postService;
        try {
            packLoginData = packLoginData(loginParams);
        } catch (Exception e) {
            return SdkResponse.ofFailure(101, e.getMessage());
        }
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.login", packLoginData, AppState.userId);
        currentRequest = null;
        if (!postService.isSuccess() && postService.getCode() == 99) {
            postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postService;
    }

    /**
     * Sends the same request as ticketLogin but stores nothing on success. The caller has to
     * handle the sid, for example through saveSidFromResult.
     */
    public static synchronized SdkResponse loginByTicket(LoginParams loginParams) {
        TicketLoginRequest ticketLoginRequest;
        SdkResponse postService;
        ticketLoginRequest = new TicketLoginRequest();
        ticketLoginRequest.setAccount(loginParams.getAccount());
        ticketLoginRequest.setTicket(loginParams.getCaptcha());
        ticketLoginRequest.setToken(loginParams.getToken());
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.ticketLogin", ticketLoginRequest, DeviceInfo.deviceToken);
        currentRequest = null;
        if (!postService.isSuccess() && postService.getCode() == 99) {
            postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postService;
    }

    // Encrypt type 0: plain password, RSA-encrypted here; 1: password already encrypted by the H5 page.
    private static LoginRequest packLoginData(LoginParams loginParams) throws Exception {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccount(loginParams.getAccount());
        if (loginParams.getLoginChannel() == 0) {
            try {
                String encrypt = CryptoUtils.encrypt(1, loginParams.getPassword());
                if (StringUtils.isNotEmpty(encrypt)) {
                    loginRequest.setPassword(encrypt);
                } else {
                    throw new Exception("账号或密码错误，请重新输入");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AccountLogger.error("LoginCtrl", "packLoginData", "密码采用RSA加密失败");
                throw new Exception("账号或密码错误，请重新输入");
            }
        } else if (loginParams.getLoginChannel() == 1) {
            loginRequest.setPassword(loginParams.getPassword());
        } else {
            AccountLogger.error("LoginCtrl", "packLoginData", "H5传递过来的密码加密类型有误");
            throw new Exception("密码加密类型有误");
        }
        loginRequest.setLoginFlow(loginParams.getLoginFlow());
        loginRequest.setEncryptType(1);
        String token = loginParams.getToken();
        if (StringUtils.isNotEmpty(token)) {
            loginRequest.setToken(token);
        }
        return loginRequest;
    }

    /**
     * Builds a new SessionDetail instead of editing the one found, and upsert then stores that new
     * record. First it clears the loggedIn and channel globals. They are set again only when a
     * random-password record applies, and then channel holds that record's decrypted password. For
     * channel 1, the page's password cannot be compared, so an existing random-password record
     * counts as a match. A channel outside 0 and 1 is logged and nothing is saved.
     */
    private static void saveUcidHistory(LoginParams loginParams, String encryptedPassword) {
        SessionDetail record = new SessionDetail();
        String account = loginParams.getAccount();
        String password = loginParams.getPassword();
        boolean isRemember = loginParams.isRemember();
        AccountGlobals.loggedIn = false;
        AccountGlobals.channel = "";
        SessionDetail findUcidRecord = findUcidRecord(account);
        if (loginParams.getLoginChannel() == 1) {
            record.setAccount(account);
            record.setLastLoginTime(System.currentTimeMillis());
            // Example: channel 1, no stored record, remember true. The new record gets the "noPwd"
            // marker in P2, and randomPassword is left as SessionDetail's default.
            if (findUcidRecord == null || !findUcidRecord.isRandomPassword()) {
                if (isRemember) {
                    record.setP2("noPwd");
                }
            } else {
                record.setRandomPassword(true);
                AccountGlobals.loggedIn = true;
                AccountGlobals.channel = findUcidRecord.getDecryptedPassword();
                if (isRemember) {
                    record.setP2("noPwd");
                }
            }
        } else if (loginParams.getLoginChannel() == 0) {
            String savedPassword;
            if (findUcidRecord == null) {
                record.setAccount(account);
                record.setLastLoginTime(System.currentTimeMillis());
                if (isRemember && StringUtils.isNotEmpty(encryptedPassword)) {
                    record.setP2(encryptedPassword);
                }
            } else if (findUcidRecord.isRandomPassword()) {
                savedPassword = findUcidRecord.getDecryptedPassword();
                // The typed plain password matches the saved one, so the record keeps randomPassword
                // and stores the marker instead of a new ciphertext.
                if (StringUtils.isNotEmpty(savedPassword) && StringUtils.isNotEmpty(password) && savedPassword.equals(password)) {
                    record.setAccount(account);
                    record.setLastLoginTime(System.currentTimeMillis());
                    AccountGlobals.loggedIn = true;
                    AccountGlobals.channel = savedPassword;
                    if (isRemember) {
                        record.setP2("noPwd");
                        record.setRandomPassword(true);
                    }
                } else {
                    record.setAccount(account);
                    record.setLastLoginTime(System.currentTimeMillis());
                    if (isRemember && StringUtils.isNotEmpty(encryptedPassword)) {
                        record.setP2(encryptedPassword);
                    }
                }
            } else {
                record.setAccount(account);
                record.setLastLoginTime(System.currentTimeMillis());
                if (isRemember && StringUtils.isNotEmpty(encryptedPassword)) {
                    record.setP2(encryptedPassword);
                }
            }
        } else {
            AccountLogger.error("LoginCtrl", "saveUcidHistory", "登录时传递过来的密码加密类型有误，客户端可能被破解");
            return;
        }
        saveUcidRecord(record);
    }

    /**
     * Looks up the record by account in the config manager's DAO. Callers treat null as no record.
     */
    private static SessionDetail findUcidRecord(String account) {
        return ManagerProvider.getConfigManager().findByAccount(account);
    }

    /**
     * Each save resets the last-login-type pref to 0. That includes records written by the remote
     * sync and by changePassword. The ucid-gameid table is updated before the upsert. The return
     * value is always true, whatever the DAOs do.
     */
    public static boolean saveUcidRecord(SessionDetail ucidHistory) {
        LoginPrefs.setLastLoginType(0);
        AccountLogger.debug("LoginCtrl", "saveUcidRecord", "更新ucid登录历史");
        UcidHistoryDao ucidHistoryDao = ManagerProvider.getConfigManager();
        ManagerProvider.getStateManager().insertOrUpdateUcidGameid();
        ucidHistoryDao.upsert(ucidHistory);
        return true;
    }

    /**
     * Login type 1 sends no request and returns an empty response, so none of the session state is
     * touched.
     */
    private static synchronized SdkResponse emptyLogin(LoginParams loginParams) {
        SdkResponse createEmpty;
        createEmpty = SdkResponse.createEmpty("");
        return createEmpty;
    }

    /**
     * A null or empty sid is ignored. Unlike saveSidFromResult, the timeout is not checked here,
     * so zero or negative values are passed straight to updateSid.
     */
    public static synchronized void saveSid(String sid, int timeout) {
        AccountLogger.debug("LoginCtrl", "setCurrentSid", "保存sid");
        if (sid != null && sid.length() > 0) {
            AccountManager manager = NineGameClientApplication.getInstance().getAccountManager();
            manager.setSid(sid);
            manager.updateSid(sid, timeout);
        }
    }

    /**
     * Only a successful response is used. The defaults "" and 0 mean that a missing sid or timeout
     * turns the call into a no-op, and a timeout of 0 or below is rejected too.
     */
    public static void saveSidFromResult(SdkResponse response) {
        if (response != null && response.isSuccess()) {
            JSONObject json = (JSONObject) response.getData();
            String optString = JsonUtil.optString(json, "sid", "");
            int optInt = JsonUtil.optInt(json, "timeout", 0);
            if (optString != null && optString.length() > 0 && optInt > 0) {
                saveSid(optString, optInt);
            }
        }
    }

    /**
     * retries works as in ucLogin. A failure to build the request returns an error carrying the
     * exception message and sends nothing. On success the new sid is saved and the three global
     * flags are reset. The history record is rewritten only when the last login type pref is 0.
     */
    public static SdkResponse changePassword(int retries, String newPassword, String oldPassword) {
        ChangePasswordRequest buildChangePasswordData;
        try {
            buildChangePasswordData = buildChangePasswordData(newPassword, oldPassword);
        } catch (Exception e) {
            return SdkResponse.ofError(e.getMessage());
        }
        SdkResponse postDefault = SdkHttpWorker.postDefault("account.changePassword", buildChangePasswordData, AppState.userId);
        if (postDefault.isSuccess()) {
            saveSidFromResult(postDefault);
            AccountGlobals.sdkReady = false;
            AccountGlobals.logEnabled = false;
            AccountGlobals.secure = false;
            // The pref is 0 after a password login or a ucid-record save, 3 or the request's type
            // after SMS or ticket logins, and 301 after QQ login.
            switch (LoginPrefs.getLastLoginType()) {
                case 0: {
                    AccountManager accountManager = NineGameClientApplication.getInstance().getAccountManager();
                    SessionDetail sessionDetail = new SessionDetail();
                    // appKey holds the account from the last successful login. If it is empty, the
                    // numeric ucid is used as the account key.
                    if (StringUtils.isNotEmpty(AccountGlobals.appKey)) {
                        sessionDetail.setAccount(AccountGlobals.appKey);
                    } else {
                        sessionDetail.setAccount("" + accountManager.getUcid());
                    }
                    // The stored password is the new one, encrypted in mode 2. randomPassword is
                    // false, so it is not treated as a matching plain-text copy later.
                    sessionDetail.setP2(buildChangePasswordData.getNewPassword());
                    sessionDetail.setRandomPassword(false);
                    sessionDetail.setLastLoginTime(System.currentTimeMillis());
                    JSONObject data = (JSONObject) postDefault.getData();
                    saveUcidRecord(sessionDetail);
                    // Clears the match state left by saveUcidHistory, so the old plain password
                    // stored in channel is not kept.
                    AccountGlobals.loggedIn = false;
                    AccountGlobals.channel = "";
                    break;
                }
                default:
                    break;
            }
        } else if (postDefault.getCode() == 133) {
            if (retries > 0) {
                postDefault = !CryptoUtils.refreshPublicKey() ? SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试") : changePassword(retries - 1, newPassword, oldPassword);
            } else {
                postDefault = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
            }
        } else if (postDefault.getCode() == 134) {
            postDefault = SdkResponse.ofError("安全验证失败，请联系客服。");
        }
        return postDefault;
    }

    /**
     * The old password is encrypted with mode 1 and the new one with mode 2, and both exceptions
     * are reported as one generic exception. The sid comes from AccountManager, so it is the one
     * saved by the most recent login or password change.
     */
    private static ChangePasswordRequest buildChangePasswordData(String newPassword, String oldPassword) throws Exception {
        String encryptedOldPassword;
        String encryptedNewPassword;
        try {
            encryptedOldPassword = CryptoUtils.encrypt(1, oldPassword);
            encryptedNewPassword = CryptoUtils.encrypt(2, newPassword);
        } catch (Exception e) {
            AccountLogger.error("LoginCtrl", "constructionChangePasswdData", "构造修改密码请求参数出现异常 " + e.getMessage());
            throw new Exception("构造修改密码请求参数出现异常");
        }
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        changePasswordRequest.setSid(NineGameClientApplication.getInstance().getAccountManager().getSid());
        changePasswordRequest.setNewPassword(encryptedNewPassword);
        changePasswordRequest.setOldPassword(encryptedOldPassword);
        changePasswordRequest.setEncryptType(1);
        return changePasswordRequest;
    }

    /**
     * Returns true whenever the request succeeds, even if there is no uids array. Each entry is
     * stored through saveUcidRecord, with the received password placed in P2 as it arrived. A
     * non-empty password marks the record as random, so a later channel-0 login compares the typed
     * password against its decrypted value.
     */
    public static boolean syncUcidHistoryRemote() {
        UcidHistoryRequest ucidHistoryRequest = new UcidHistoryRequest();
        SdkResponse postDefault = SdkHttpWorker.postDefault("account.ucidHistoryByDevice", ucidHistoryRequest, AppState.userId);
        boolean result = false;
        AccountLogger.debug("LoginCtrl", "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + postDefault.isSuccess() + ", 响应码：" + postDefault.getCode());
        if (postDefault.isSuccess()) {
            JSONArray jSONArray = JsonUtil.optJSONArray((JSONObject) postDefault.getData(), "uids", (JSONArray) null);
            if (jSONArray != null) {
                // Iterate from the last entry to the first.
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject item = null;
                    try {
                        // Example: with length 3, i = 0, 1, 2 reads indexes 2, 1, 0, so the first
                        // array entry is saved last and gets a timestamp no earlier than the
                        // others.
                        item = jSONArray.getJSONObject((jSONArray.length() - i) - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String ucid = JsonUtil.optString(item, "ucid", "");
                    String password = JsonUtil.optString(item, "password", "");
                    // Entries with an empty ucid are skipped. An entry without a password is
                    // stored with randomPassword false.
                    if (ucid != null) {
                        if (ucid.length() > 0) {
                            SessionDetail ucidHistory = new SessionDetail();
                            ucidHistory.setAccount(ucid);
                            ucidHistory.setP2(password);
                            ucidHistory.setLastLoginTime(System.currentTimeMillis());
                            if (password == null || password.length() <= 0) {
                                ucidHistory.setRandomPassword(false);
                            } else {
                                ucidHistory.setRandomPassword(true);
                            }
                            saveUcidRecord(ucidHistory);
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns the stored value that fits the login type. For type 0 it is the ucid record's P2,
     * which holds a ciphertext or the "noPwd" marker. For type 1 it is the cached nickname, for
     * type 3 the account history ticket, and for type 301 the QQ nickname pref. An unknown type,
     * or a missing record or pref, gives "".
     */
    public static String getHistoryField(String account, int loginType) {
        String value;
        switch (loginType) {
            case 0: {
                SessionDetail findByAccount = ManagerProvider.getConfigManager().findByAccount(account);
                if (findByAccount == null) {
                    return "";
                }
                value = findByAccount.getP2();
                return value;
            }
            case 1: {
                LoginSession findSession = ManagerProvider.getCacheManager().findByAccount(account);
                if (findSession == null) {
                    return "";
                }
                value = findSession.getNickname();
                return value;
            }
            case 3: {
                AccountInfo findAccount = ManagerProvider.getSessionManager().findAccountRecord(account);
                if (findAccount == null) {
                    return "";
                }
                value = findAccount.getTicket();
                return value;
            }
            case 301:
                value = LoginPrefs.getQqNickName();
                if (value == null) {
                    value = "";
                }
                return value;
            default:
                return "";
        }
    }

    /**
     * Cancels the timer and sets the field to null, so a second call does nothing.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called only from ucLogin, which is synchronized. With required true the account is added;
     * with false it is removed, and removing an absent account leaves the set unchanged.
     */
    private static void markCaptchaRequired(String account, boolean required) {
        if (checkCaptchaAccounts == null) {
            checkCaptchaAccounts = new HashSet();
        }
        if (required) {
            if (!checkCaptchaAccounts.contains(account)) {
                checkCaptchaAccounts.add(account);
            }
        } else if (checkCaptchaAccounts.contains(account)) {
            checkCaptchaAccounts.remove(account);
        }
    }

    /**
     * Returns false if no password-login response has created the set yet, if the account is
     * empty, or if the account is not flagged.
     */
    public static boolean isNeedCaptcha(String account) {
        boolean result = false;
        if (checkCaptchaAccounts == null) {
            AccountLogger.debug("LoginCtrl", "isNeedCaptcha", "checkCaptchaAccounts is null");
        } else if (StringUtils.isEmpty(account)) {
            AccountLogger.debug("LoginCtrl", "isNeedCaptcha", "account is null");
        } else {
            result = checkCaptchaAccounts.contains(account);
        }
        return result;
    }

    /**
     * The captcha is added only when it is non-empty. The request is keyed by the device token
     * instead of the user id. Only code 99 is remapped, to -5.
     */
    public static SdkResponse sendSmsCode(String mobile, String captcha) {
        SendSmsRequest sendSmsRequest = new SendSmsRequest();
        sendSmsRequest.setMobile(mobile);
        if (StringUtils.isNotEmpty(captcha)) {
            sendSmsRequest.setCaptcha(captcha);
        }
        SdkResponse postDefault = SdkHttpWorker.postDefault("account.sendSmsCode", sendSmsRequest, DeviceInfo.deviceToken);
        AccountLogger.info("LoginCtrl", "sendSmsCode", "请求发送短信验证码，手机号：" + mobile + ",响应码：" + postDefault.getCode());
        if (postDefault.getCode() == 99) {
            return SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postDefault;
    }

    /**
     * The mobile number is sent from the account field. On success the session is applied, and
     * then account history is saved under type 3 with the ticket from the response. If
     * applyLoginResult throws, the history save is skipped, but the successful response is still
     * returned.
     */
    private static synchronized SdkResponse mobileLogin(LoginParams loginParams, boolean verify) {
        SdkResponse postService;
        SmsCodeLoginRequest smsCodeLoginRequest = new SmsCodeLoginRequest();
        smsCodeLoginRequest.setMobile(loginParams.getAccount());
        smsCodeLoginRequest.setSmsCode(loginParams.getVerifyCode());
        smsCodeLoginRequest.setToken(loginParams.getToken());
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.smsCodeLogin", smsCodeLoginRequest, DeviceInfo.deviceToken);
        currentRequest = null;
        AccountLogger.info("LoginCtrl", "mobileLogin", "执行mobile登录，手机号：" + loginParams.getAccount() + ",登录结果：" + postService.getCode() + ",登录响应码：" + postService.getCode());
        if (postService.isSuccess()) {
            loginBusy = false;
            if (LoginPrefs.isLoggedOut()) {
                LoginPrefs.setLoggedOut(false);
            }
            JSONObject json = (JSONObject) postService.getData();
            try {
                NineGameClientApplication.getInstance().getAccountManager();
                applyLoginResult(loginParams, json);
                String optString = json.optString("ticket");
                saveAccountHistory(loginParams.getAccount(), optString, 3);
            } catch (JSONException e) {
                AccountLogger.error("LoginCtrl", "mobileLogin", json.toString());
            }
        } else if (postService.getCode() == 99) {
            postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postService;
    }

    /**
     * Sets the last-login-type and last-mobile-account prefs, then writes both DAOs, even when the
     * first write fails. It returns true only if both succeed, but the callers shown do not use
     * the result.
     */
    private static boolean saveAccountHistory(String account, String ticket, int loginType) {
        AccountLogger.debug("LoginCtrl", "saveAccountHistory", "更新登录历史");
        LoginPrefs.setLastLoginType(loginType);
        LoginPrefs.setLastMobileAccount(account);
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(account);
        accountInfo.setTicket(ticket);
        accountInfo.setStatus("A");
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        AccountHistoryDao accountHistoryDao = ManagerProvider.getSessionManager();
        UcidGameidDao ucidGameidDao = ManagerProvider.getStateManager();
        boolean saveAccount = accountHistoryDao.saveAccount(accountInfo);
        boolean committed = ucidGameidDao.insertOrUpdateUcidGameid();
        return saveAccount && committed;
    }

    /**
     * The ticket is taken from the captcha field. On success the same ticket is saved as history
     * under the request's login type, which is 3 when the call comes through doLogin.
     */
    private static synchronized SdkResponse ticketLogin(LoginParams loginParams, boolean verify) {
        SdkResponse postService;
        TicketLoginRequest ticketLoginRequest = new TicketLoginRequest();
        ticketLoginRequest.setAccount(loginParams.getAccount());
        ticketLoginRequest.setTicket(loginParams.getCaptcha());
        ticketLoginRequest.setToken(loginParams.getToken());
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.ticketLogin", ticketLoginRequest, DeviceInfo.deviceToken);
        currentRequest = null;
        AccountLogger.info("LoginCtrl", "ticketLogin", "执行ticket登录，账号：" + loginParams.getAccount() + ",登录结果：" + postService.getCode() + ",登录响应码：" + postService.getCode());
        if (postService.isSuccess()) {
            loginBusy = false;
            if (LoginPrefs.isLoggedOut()) {
                LoginPrefs.setLoggedOut(false);
            }
            JSONObject json = (JSONObject) postService.getData();
            try {
                NineGameClientApplication.getInstance().getAccountManager();
                applyLoginResult(loginParams, json);
                saveAccountHistory(loginParams.getAccount(), loginParams.getCaptcha(), loginParams.getLoginType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (postService.getCode() == 99) {
            postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
        }
        return postService;
    }

    /**
     * The token is sent as the QQ access token and the captcha as the ticket. On success the prefs
     * get type 301, the token, the returned ticket and the nickname. The account is then replaced
     * by the ucid as a string, with "0" if ucid is missing, so AccountManager and appKey store the
     * ucid. No history record is written.
     */
    private static synchronized SdkResponse qqLogin(LoginParams loginParams, boolean verify) {
        SdkResponse postService;
        QqLoginRequest qqLoginRequest = new QqLoginRequest();
        qqLoginRequest.setAccessToken(loginParams.getToken());
        qqLoginRequest.setTicket(loginParams.getCaptcha());
        currentRequest = new SdkHttpWorker();
        postService = currentRequest.postService("account.qqLogin", qqLoginRequest, DeviceInfo.deviceToken);
        currentRequest = null;
        AccountLogger.debug("LoginCtrl", "qqLogin", "执行qq号登录，登录结果：" + postService.getCode() + ",登录响应码：" + postService.getCode());
        if (postService.isSuccess()) {
            loginBusy = false;
            if (LoginPrefs.isLoggedOut()) {
                LoginPrefs.setLoggedOut(false);
            }
            JSONObject json = (JSONObject) postService.getData();
            try {
                LoginPrefs.setLastLoginType(301);
                LoginPrefs.setQqToken(loginParams.getToken());
                LoginPrefs.setQqTicket(json.optString("ticket"));
                LoginPrefs.setQqNickName(json.optString("nickName"));
                loginParams.setAccount(String.valueOf(json.optInt("ucid")));
                applyLoginResult(loginParams, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Codes 10, 139 and 140 clear the stored QQ ticket, so a later QQ login does not
            // resend it.
            if (postService.getCode() == 10) {
                LoginPrefs.setQqTicket("");
            } else if (postService.getCode() == 139) {
                LoginPrefs.setQqTicket("");
            } else if (postService.getCode() == 140) {
                LoginPrefs.setQqTicket("");
            }
            if (postService.getCode() == 99) {
                postService = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
            }
        }
        return postService;
    }

    /**
     * Shared by the SMS, ticket and QQ flows. It mirrors ucLogin's success steps, but ucid is read
     * with optInt, so a missing ucid gives 0. sid and timeout are read strictly, and a
     * JSONException there leaves the globals after saveSid unchanged and skips
     * refreshSessionState.
     */
    private static void applyLoginResult(LoginParams loginParams, JSONObject json) throws JSONException {
        AccountManager accountManager = NineGameClientApplication.getInstance().getAccountManager();
        int optInt = json.optInt("ucid");
        accountManager.setUcid(optInt);
        accountManager.setLastLoginAccount(loginParams.getAccount());
        AccountGlobals.baseUrl = "示例应用";
        accountManager.setUserName(json.optString("nickName"));
        accountManager.setLastLoginType(loginParams.getLoginType());
        saveSid(json.getString("sid"), json.getInt("timeout"));
        AccountGlobals.loginParams = loginParams;
        AccountGlobals.appKey = loginParams.getAccount();
        AccountGlobals.sdkReady = false;
        AccountGlobals.logEnabled = false;
        // Same rule as in ucLogin: secure is true only when a different, non-zero ucid was
        // recorded before.
        if (AccountGlobals.retryCount == optInt || AccountGlobals.retryCount == 0) {
            AccountGlobals.secure = false;
        } else {
            AccountGlobals.secure = true;
        }
        AccountGlobals.retryCount = optInt;
        AccountComponent.getInstance().refreshSessionState();
    }
}
