/*
 * Decides how a user signs in, then opens the matching login page or starts a background
 * auto-login. startAutoLogin checks preferences and history, then either reports UNLOGINED or runs
 * a ticket or UC auto-login on a new Thread whose task feeds onAutoLoginResult. Page-driven logins
 * go through startLoginWithParams or showAccountSwitchDialog, which store loginStarted and
 * currentParams; openLoginPageByType, notifyLoginCallback and getChannel read that static state
 * until resetLoginState clears it. Login types are plain ints: 6, 3, 4 and 1 each map to a dialog
 * and a full page, and determineLastLoginType picks among 6, 3 and 1.
 */
package cn.lanvitor.biz.account.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.common.KeyValue;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.state.ResultCallback;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacade {

    /**
     * Plain flag read and written only through its accessor pair; nothing in this class acts on
     * it.
     */
    private static boolean needsAccountSwitch;

    /**
     * Reported as code 0 (enabled) or 1 in notifyLoginCallback, which then sets it back to true.
     */
    private static boolean autoLoginEnabled = true;

    /**
     * True from startLoginWithParams or showAccountSwitchDialog until resetLoginState; it gates
     * notifyLoginCallback and getChannel.
     */
    private static boolean loginStarted = false;

    /**
     * Params of the current login request; openLoginPageByType uses its footer to prefill the
     * account.
     */
    private static PromptParams currentParams;

    /**
     * Installed as LoginController.accountCallback for ticket auto-login; it falls back to the
     * full ticket login page.
     */
    private static ResultCallback ticketLoginCallback = new ManualSwitchCallback();

    /**
     * Installed as LoginController.accountCallback for UC auto-login.
     */
    private static ResultCallback ucLoginCallback = new SdkCallbackHandler();

    /**
     * 根据登录类型自动登录
     */
    public static void startAutoLogin() {
        AccountLogger.debug("LoginFacade", "autoLoginSwitch",
                "根据登录类型调用登录");
        // Both preference checks must pass; otherwise the state goes straight to UNLOGINED.
        if (!LoginPrefs.isManualLoginForced() && LoginPrefs.isAutoLoginEnabled()) {
            // isFirstLogin checks the account saved for the last login type, so with none stored
            // auto-login stops here.
            if (isFirstLogin()) {
                // 如果是首次登录，则不能自动登录，必须手动登录
                AccountLogger.debug("LoginFacade", "autoLoginSwitch",
                        "如果是首次登录，则不能自动登录，必须手动登录");
                AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
                return;
            }
            // A non-empty AccountGlobals.deviceId takes the UC path regardless of the last login
            // type.
            if (StringUtils.isNotEmpty(AccountGlobals.deviceId)) {
                AccountLogger.debug("LoginFacade", "autoLoginSwitch",
                        "直接调出UC号登录界面，并填充到账号区");
                doUcAutoLogin();
            } else {
                // 根据上次登录类型决定自动登录类型
                switch (determineLastLoginType()) {
                    // isFirstLogin was false just above, so with unchanged preferences
                    // determineLastLoginType returns 3 or 6 here; the case 1 and default branches
                    // only report UNLOGINED.
                    case 3:
                        doTicketAutoLogin();
                        break;
                    case 6:
                        doUcAutoLogin();
                        break;
                    case 1:
                        AccountLogger.debug("LoginFacade", "autoLoginSwitch",
                                "没有手机号登录历史,不进行自动登录");
                        AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
                        break;
                    default:
                        AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
                }
            }
        } else {
            AccountLogger.debug("LoginFacade", "autoLoginSwitch",
                    "存在强制手动干预或者没有启用自动登录，则不进行自动登录");
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
        }
    }

    /**
     * 根据参数显示登录页面
     * @param params 参数
     */
    public static void startLoginWithParams(PromptParams params) {
        // Stored before any page opens so openLoginPageByType can read the footer from these
        // params.
        loginStarted = true;
        currentParams = params;

        // The subtitle "slidepage" selects the full page, and anything else (also no subtitle)
        // the dialog. The message must be non-null.
        boolean canLoginWithoutDialog = !"slidepage".equals(params.getSubtitle());

        // Message "uc" forces type 6 and "mobile" type 3; any other message leaves the choice to
        // startManualLogin.
        if (params.getMessage().equals("uc")) {
            AccountLogger.debug("ucid login, title:" + params.getButtonText()
                    + ",content:" + params.getHint());
            openLoginPageByType(6, canLoginWithoutDialog);
        } else if (params.getMessage().equals("mobile")) {
            AccountLogger.debug("mobile login, title:" + params.getButtonText()
                    + ",content:" + params.getHint());
            openLoginPageByType(3, canLoginWithoutDialog);
        } else {
            AccountLogger.debug("login, have not login type");
            startManualLogin(canLoginWithoutDialog);
        }
    }

    public static void resetLoginState() {
        // Clears what startLoginWithParams or showAccountSwitchDialog stored, so
        // notifyLoginCallback stays silent until the next start.
        currentParams = null;
        loginStarted = false;
    }

    public static PromptParams getCurrentParams() {
        return currentParams;
    }

    public static boolean isLoginStarted() {
        return loginStarted;
    }

    /**
     * 登录回调
     * @param success 是否登录成功
     */
    public static void notifyLoginCallback(boolean success) {
        // Does nothing unless a login was started with params; the success flag is passed through
        // as given.
        if (loginStarted && currentParams != null) {
            JSONObject data = new JSONObject();
            String errorMsg = "";
            try {
                AccountManager accountManager =
                        NineGameClientApplication.getInstance().getAccountManager();
                // code reflects the auto-login switch, not the success argument: 0 when enabled, 1
                // when disabled.
                data.put("code", getAutoLoginEnabled() ? 0 : 1);
                // When not logged in, sid and nickname are sent as "" and ucid as 0.
                data.put("sid", accountManager.isLoggedIn() ? accountManager
                        .getSid() : "");
                data.put("ucid", accountManager.isLoggedIn() ? accountManager
                        .getUcid() : 0);
                data.put("nickname", accountManager.isLoggedIn() ? accountManager
                        .getUserName() : "");
                // Re-enabled only after all puts succeed; a JSONException skips it and its message
                // becomes errorMsg.
                setAutoLoginEnabled(true);
            } catch (JSONException ex) {
                ex.printStackTrace();
                errorMsg = ex.getMessage();
            }
            AccountLogger.debug("loginCallback islogin:" + success + ", data:" + data
                    .toString());
            AccountComponent.getInstance().notifyCallback(success,
                    errorMsg, data);
        }
    }

    /**
     * 展示切换账号对话框
     * @param context 上下文对象
     * @param params 提示参数
     * @param member 对话框标题与账号信息
     */
    public static void showAccountSwitchDialog(Context context,
            PromptParams params, KeyValue member) {
        // Recorded even when member is null, in which case no dialog is shown.
        loginStarted = true;
        currentParams = params;

        if (member != null) {
            MessageBoxDialog dialog = new MessageBoxDialog(context);
            final Resources res = context.getResources();
            // The HTML message reads: the "has login" text, the current nickname highlighted, a
            // line break, the "whether switching" text, the target name highlighted (member's
            // value, or the params' footer when that is null), then the closing text.
            StringBuffer builder =
                    new StringBuffer(res
                            .getString(R.string.switch_account_has_login));
            builder.append("<font color=#F99421>");
            builder.append(AccountComponent.getInstance().getNickname())
                    .append("</font>").append(" <br />")
                    .append(res.getString(R.string.switch_account_whether_switching))
                    .append("<font color=#F99421>")
                    .append(member.getValue() == null ? params.getFooter() : member.getValue())
                    .append("</font>")
                    .append(res.getString(R.string.switch_account_do_follow));
            // The member's key becomes the dialog title.
            dialog.setTitle(member.getKey());
            dialog.setFirstButtonText(context.getResources().getString(
                    R.string.use_current_account));
            dialog.setSecondButtonText(context.getResources().getString(
                    R.string.switching_account));
            dialog.setMessageHtml(builder.toString());
            // First button keeps the current account; second opens the UCID login dialog with
            // these params.
            dialog.setListener(new UcidChangeDialogListener(params));
            dialog.showWithOptions(true, false);
            // Recorded when the dialog is shown, labelled with the params' item title.
            StatisticsManager.getInstance().addStat("btn_changeuciddialog",
                    params.getItemTitle(), "", ""); // 统计点：切换账号提示框
        }
    }

    public static boolean getNeedsAccountSwitch() {
        return needsAccountSwitch;
    }

    public static void setNeedsAccountSwitch(boolean needChange) {
        needsAccountSwitch = needChange;
    }

    /**
     * 自动登录开关
     * @return true:启用 false:停用
     */
    public static boolean getAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    /**
     * 设置自动登录开关
     * @param enabled true:启用 false:停用
     */
    public static void setAutoLoginEnabled(boolean enabled) {
        autoLoginEnabled = enabled;
    }

    /**
     * 手动登录
     * @param canLoginWithoutDialog 为true时打开对话框形式的登录页
     */
    public static boolean startManualLogin(boolean canLoginWithoutDialog) {
        AccountLogger.debug("LoginFacade", "manualLoginSwitch",
                "根据登录类型调用登录");
        // Same rule as startAutoLogin: a non-empty deviceId forces type 6, otherwise the type
        // comes from history.
        if (StringUtils.isNotEmpty(AccountGlobals.deviceId)) {
            return openLoginPageByType(6, canLoginWithoutDialog);
        } else {
            return openLoginPageByType(determineLastLoginType(), canLoginWithoutDialog);
        }
    }

    /**
     * 判断本次登录所使用的类型
     * @return 登录类型
     */
    public static int determineLastLoginType() {
        // Type 6 is the result of every branch that finds no reason for 3 or 1.
        int result = 6;

        boolean firstLogin = isFirstLogin();
        // 是否禁用了短信验证码
        boolean isSmsDisabled = FeatureFlags.isFlag("disableSmsCode");

        // On a first login with no newer config-manager login and SMS codes allowed, the result is
        // 3 if any recent sessions exist, else 1. SMS disabled or a newer config-manager login
        // gives 6. On a later login, a stored last type of 3 gives 3 and anything else gives 6.
        if (firstLogin) {
            if (!isLastUcLoginInDb()) {
                if (isSmsDisabled) {
                    result = 6;
                } else {
                    // 找出所有的ticket帐号
                    int nCount =
                            ManagerProvider.getSessionManager().listRecent().size();
                    if (nCount > 0) {
                        result = 3;
                    } else {
                        result = 1;
                    }
                }
            } else {
                result = 6;
            }
        } else {
            if (isLastTicketLoginInPref()) {
                result = 3;
            } else {
                result = 6;
            }
        }
        AccountLogger.debug("LoginFacade",
                "getLastType", "判断本次登录所使用的类型 = " + result);
        return result;
    }

    private static boolean isLastUcLoginInDb() {
        // True only when the config manager's last login time is strictly later than the session
        // manager's; equal times give false.
        boolean result = ManagerProvider.getSessionManager().getLastLoginTime() <
                ManagerProvider.getConfigManager().getLastLoginTime();
        AccountLogger.debug("LoginFacade",
                "isLastUCLoginInDb", "判断数据库中保存的上一次是否为uc登录:" + result);
        return result;
    }

    private static boolean isLastTicketLoginInPref() {
        // Compares the stored last login type with 3 only.
        boolean result = LoginPrefs.getLastLoginType() == 3;
        AccountLogger.debug("LoginFacade",
                "isLastTicketLoginInPref", "判断首选项中保存的上一次登录是否为ticket登录 " + result);
        return result;
    }

    /**
     * 判断是否为第一次登录
     * @return true 为第一次登录 false 不是第一次登录
     */
    public static boolean isFirstLogin() {
        // First login means no account is saved for the stored last login type; an empty string
        // counts as none.
        boolean historyFirstLogin = StringUtils
                .isEmpty(LoginPrefs.getLastAccount(LoginPrefs.getLastLoginType()));
        AccountLogger.debug("LoginFacade",
                "isFirstLogin", "判断是否为首次登录 isFirstLogin=" + historyFirstLogin);
        return historyFirstLogin;
    }

    /**
     * 打开登录界面
     * @param loginType 登录类型
     * @return 如果没有该登录类型则返回false，反之true
     */
    public static boolean openLoginPage(int loginType) {
        // Always opens the full-page form, never the dialog.
        return openLoginPageByType(loginType, false);
    }

    /**
     * 打开登录界面
     * @param loginType 登录类型
     * @param canLoginWithoutDialog 为true时打开对话框形式的登录页
     * @return 如果没有该登录类型则返回false，反之true
     */
    public static boolean openLoginPageByType(int loginType, boolean canLoginWithoutDialog) {
        // Returns false only for unknown types, before any page switch; each known type opens
        // exactly one page.
        switch (loginType) {
            case 6: {
                String loginFooter = null;
                // A footer from current params wins; otherwise the saved UC account becomes the
                // prefill.
                if (currentParams != null && !TextUtils.isEmpty(
                        currentParams.getFooter())) {
                    loginFooter = currentParams.getFooter();
                } else {
                    loginFooter = LoginPrefs.getUcAccount();
                }
                // deviceId is filled only while empty, so a value set earlier is kept.
                if (StringUtils.isNotEmpty(loginFooter)
                        && StringUtils.isEmpty(AccountGlobals.deviceId)) {
                    AccountGlobals.deviceId = loginFooter;
                }
                // true opens the dialog page and false the full page; every case below follows the
                // same pairing.
                if (canLoginWithoutDialog) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG,
                            null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN, null);
                }
                break;
            }
            case 3: {
                // Unlike type 6, this path overwrites deviceId whenever a footer is present and
                // has no preference fallback.
                if (currentParams != null && !TextUtils.isEmpty(
                        currentParams.getFooter())) {
                    AccountGlobals.deviceId = currentParams.getFooter();
                }
                if (canLoginWithoutDialog) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN_DIALOG,
                            null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN, null);
                }
                break;
            }
            case 4: {
                if (canLoginWithoutDialog) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG,
                            null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null);
                }
                break;
            }
            case 1: {
                if (canLoginWithoutDialog) {
                    AccountComponent.getInstance().switchPage(
                            PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, null);
                } else {
                    AccountComponent.getInstance()
                            .switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, null);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * ticket登录
     */
    private static void doTicketAutoLogin() {
        AccountLogger.debug(
                "LoginFacade", "ticketAutoLogin", "ticketAutoLogin自动登录");
        // The account comes from the type-3 preference first; the latest saved session is used
        // only when that is empty.
        String deviceId = LoginPrefs.getLastAccount(3);
        AccountInfo accountInfo = ManagerProvider.getSessionManager().findLatest();
        if (StringUtils.isEmpty(deviceId) && accountInfo != null) {
            deviceId = accountInfo.getAccount();
        }
        if (StringUtils.isNotEmpty(deviceId)) {
            // The stored ticket for that account goes into the request's captcha field, with login
            // flow 1.
            String pwd = ManagerProvider.getSessionManager().getTicket(deviceId);
            if (StringUtils.isNotEmpty(pwd)) {
                // Installed before the thread starts, so LoginController sees this callback during
                // the login.
                LoginController.accountCallback = ticketLoginCallback;
                AccountGlobals.testMode = false;
                LoginParams request = new LoginParams();
                request.setAccount(deviceId);
                request.setLoginType(3);
                request.setCaptcha(pwd);
                request.setLoginFlow(1);
                // onAutoLoginResult then runs on this new thread, not on the caller's.
                new Thread(new TicketLoginTask(request)).start();
            } else {
                // A missing ticket or account ends in UNLOGINED through the account service, with
                // no login attempt.
                AccountLogger.debug("LoginFacade", "ticketAutoLogin",
                        "ticket为空时，强制进入手动登录界面");
                NineGameClientApplication.getInstance().getAccountService()
                        .notifyAccountState(AccountState.UNLOGINED);
            }
        } else {
            AccountLogger.debug("LoginFacade",
                    "ticketAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            NineGameClientApplication.getInstance().getAccountService()
                    .notifyAccountState(AccountState.UNLOGINED);
        }
    }

    /**
     * 转换为手动登录
     */
    static void switchToManualLogin(int loginType) {
        AccountLogger.debug("LoginFacade", "switchToManualLogin",
                "转换为手动登录，显示登录界面");
        // Opens the full-page form, not the dialog.
        openLoginPage(loginType);
    }

    /**
     * uc登录
     */
    private static void doUcAutoLogin() {
        AccountLogger.debug("LoginFacade", "ucAutoLogin", "UC自动登录");
        // The account comes from the type-0 preference first, then from the config manager's
        // latest session.
        String deviceId = LoginPrefs.getLastAccount(0);
        SessionDetail session = ManagerProvider.getConfigManager().getLatest();
        if (StringUtils.isEmpty(deviceId) && session != null) {
            deviceId = session.getAccount();
        }
        if (StringUtils.isNotEmpty(deviceId)) {
            // When a captcha is needed no auto-login is attempted; the flag asks for the login
            // page and the state becomes UNLOGINED.
            if (LoginController.isNeedCaptcha(deviceId)) {
                //弹出登录页面
                LoginPrefs.setShowLoginPage(true);
                NineGameClientApplication.getInstance().getAccountService()
                        .notifyAccountState(AccountState.UNLOGINED);
            } else {
                // The request uses login type 0 with auto-login and channel 1, while UcLoginTask
                // reports its result as type 6.
                String pwd = LoginController.getHistoryField(deviceId, 0);
                if (StringUtils.isNotEmpty(pwd)) {
                    LoginController.accountCallback = ucLoginCallback;
                    AccountGlobals.testMode = false;
                    LoginParams request = new LoginParams();
                    request.setAccount(deviceId);
                    request.setLoginType(0);
                    request.setPassword(pwd);
                    request.setAutoLogin(true);
                    request.setLoginChannel(1);
                    request.setLoginFlow(1);
                    new Thread(new UcLoginTask(request)).start();
                } else {
                    //弹出登录页面
                    LoginPrefs.setShowLoginPage(true);
                    NineGameClientApplication.getInstance()
                            .getAccountService().notifyAccountState(AccountState.UNLOGINED);
                }
            }
        } else {
            //弹出登录页面
            LoginPrefs.setShowLoginPage(true);
            NineGameClientApplication.getInstance()
                    .getAccountService().notifyAccountState(AccountState.UNLOGINED);
        }
    }

    /**
     * 自动登录结果初步处理
     * @param loginType 登录类型
     * @param response 返回数据
     */
    static void onAutoLoginResult(int loginType, SdkResponse response) {
        AccountLogger.debug("LoginFacade", "processAutoLoginResult",
                response.toJsonString());
        // Both shown callers run this on their background thread; success only reports LOGINED,
        // while failure first cancels LoginController's timer.
        if (response.isSuccess()) {
            AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
            AccountLogger.debug("LoginFacade", "processAutoLoginResult",
                    "登录成功");
        } else {
            LoginController.cancelTimer();
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
            AccountLogger.debug("LoginFacade", "processAutoLoginResult",
                    "登录失败");
        }
    }

    /**
     * 获取渠道代码
     * @return 渠道代码
     */
    public static String getChannel() {
        // With a started login this returns the params' item title; otherwise it returns the fixed
        // channel "gd".
        if (loginStarted) {
            return getCurrentParams().getItemTitle();
        } else {
            return "gd";
        }
    }

}
