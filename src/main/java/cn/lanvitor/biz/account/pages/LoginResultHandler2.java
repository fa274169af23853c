/*
 * Handles the result of an SMS-code login request. The page's spinning dialog is shown on start
 * and dismissed on finish, and onResult passes the SdkResponse and the attempt's LoginParams to
 * handleLoginResult. On failure, the response code picks the reaction: reveal a captcha panel,
 * clear the SMS field, go back to the SMS send page, or toast the server message. The account
 * state is then reported as UNLOGINED. On success it toasts, pops pending pages, reports LOGINED
 * and opens the account manager page. View edits are posted through TaskExecutor.runOnUiThread.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.ToastType;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.page.PageId;

class LoginResultHandler2 implements RequestCallback {

    final SmsCodeLoginPage page;
    final SpinningDialog view;

    LoginResultHandler2(SmsCodeLoginPage page, SpinningDialog view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public void onResult(Object data, Object extra) {
        // data must be an SdkResponse and extra the LoginParams of this attempt; any other type
        // throws ClassCastException at these casts.
        SdkResponse resp = (SdkResponse) data;
        Object obj = extra;
        LoginParams argParams = (LoginParams) obj;
        handleLoginResult(resp, argParams);
    }

    @Override
    public void onStart() {
        AccountViewUtils.showLoadingDialog(view);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(view);
    }

    public void handleLoginResult(SdkResponse response, LoginParams loginParams) {
        if (response == null || !response.isSuccess()) {
            // Codes 13 and 12 both build a fresh captcha panel on the page's captcha layout for
            // the attempted account and reveal it on the UI thread. Only the toast differs: 13
            // asks for the captcha, 12 says the captcha was wrong.
            if (response.getCode() == 13 || response.getCode() == 12) {
                CaptchaPanel captchaPanel = new CaptchaPanel(this.page.captchaLayout, loginParams.getAccount(), AccountAction.SmsCodeLogin);
                TaskExecutor.runOnUiThread(new CaptchaRevealTask(this, captchaPanel));
                if (response.getCode() == 13) {
                    SystemUtils.showToast("请输入验证码!");
                } else {
                    SystemUtils.showToast("验证码输入错误!");
                }
            } else if (response.getCode() == 137) {
                // Code 137 clears the SMS code field on the UI thread so the user can type the
                // code again.
                TaskExecutor.runOnUiThread(new ClearInputTask(this));
                SystemUtils.showToast("短信验证码错误，请重新输入");
            } else if (response.getCode() == 139 || response.getCode() == 140) {
                // For codes 139 and 140 with the disableSmsCode flag set, only an unavailable
                // toast is shown. Otherwise the user goes back to the SMS send page with the
                // account, and the server message is toasted.
                if (FeatureFlags.isFlag("disableSmsCode")) {
                    SystemUtils.showToast("很抱歉，手机号登录暂不可用");
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, loginParams.getAccount());
                    String toastMsg = response != null ? response.getMessage() : null;
                    SystemUtils.showToast(toastMsg);
                }
            } else if (response.getCode() == 13) {
                String toastMsg13 = response != null ? response.getMessage() : "服务器无响应!";
                SystemUtils.showToast(toastMsg13);
            } else {
                // Any remaining code toasts the server's own message.
                String toastMsg2 = response != null ? response.getMessage() : "登录频繁!";
                SystemUtils.showToast(toastMsg2);
            }
            // Runs after every failure branch, so UNLOGINED is reported after any page switch or
            // toast above.
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
        } else {
            SystemUtils.showToast("登录成功", ToastType.SUCCESS);
            if (LoginFacade.isLoginStarted()) {
                // The account-switch flag is cleared only while LoginFacade reports a login as
                // started.
                LoginFacade.setNeedsAccountSwitch(false);
            }
            // Passes the pending request count to popPage, reports LOGINED, and only then switches
            // to the manager page with no argument.
            AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
            AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
        }
    }
}
