/*
 * Callback for the SMS-code login request of SmsCodeLoginPage. The loading dialog is shown in
 * onStart and dismissed in onFinish, and onResult casts the response and the LoginParams context
 * and passes them to handleSmsLoginResult. A successful response shows a success toast, disables
 * auto-login, reports LOGINED and pops the page stack. Any other response picks a UI reaction by
 * code and then reports UNLOGINED. Changes to the page's views go through
 * TaskExecutor.runOnUiThread, while toasts and page switches are called directly.
 */
package cn.lanvitor.biz.account.pages.login;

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
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.task.TaskExecutor;

class SmsLoginCallback implements RequestCallback {
    /**
     * The owner's captchaSection, captchaEdit and smsCodeEdit are reached from here and from the
     * runnables this callback posts.
     */
    final SmsCodeLoginPage owner;
    final SpinningDialog loadingDialog;

    SmsLoginCallback(SmsCodeLoginPage owner, SpinningDialog loadingDialog) {
        this.owner = owner;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResult(Object result, Object context) {
        handleSmsLoginResult((SdkResponse) result, (LoginParams) context);
    }

    @Override
    public void onStart() {
        AccountViewUtils.showDialog(loadingDialog);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(loadingDialog);
    }

    public void handleSmsLoginResult(SdkResponse response, LoginParams loginReq) {
        if (response != null && response.isSuccess()) {
            SystemUtils.showToast("登录成功",
                                  ToastType.SUCCESS);

            LoginFacade.setAutoLoginEnabled(false);
            AccountComponent.getInstance().notifyAccountState(
                    AccountState.LOGINED);
            AccountComponent
                    .getInstance()
                    .popPage(AccountComponent.getInstance().getPendingRequests());
        }
        else {
            // Codes 12 and 13 build a CaptchaPanel over the captcha section for the account that
            // was tried and hand it to a UI-thread SmsLoginRunnable, which calls
            // updateCaptchaAsync(true) and refreshes the captcha. After that, only the toast
            // differs by code.
            if (response.getCode() == 13 || response.getCode() == 12) {
                CaptchaPanel captchaComp = new CaptchaPanel(
                        owner.captchaSection,
                        loginReq.getAccount(),
                        AccountAction.SmsCodeLogin);
                TaskExecutor.runOnUiThread(new SmsLoginRunnable(this,
                        captchaComp, loginReq));

                if (response.getCode() == 13) {
                    SystemUtils.showToast("请输入验证码!");
                }
                else {
                    SystemUtils.showToast("验证码输入错误!");
                }
            }
            else if (response.getCode() == 137) {
                // Code 137 clears the SMS code field. If the captcha section is showing, its input
                // is cleared too and updateCaptchaAsync(false) is called.
                TaskExecutor.runOnUiThread(new ClearPhoneRunnable(this));
                SystemUtils.showToast("短信验证码错误，请重新输入");
                if (owner.captchaSection.isShown()) {
                    TaskExecutor.runOnUiThread(new ClearCaptchaRunnable(this));
                    owner.updateCaptchaAsync(false);
                }
            }
            else if (response.getCode() == 139 || response.getCode() == 140) {
                if (FeatureFlags.isFlag("disableSmsCode")) {
                    SystemUtils.showToast("很抱歉，手机号登录暂不可用");
                }
                else {
                    AccountComponent
                            .getInstance()
                            .switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND,
                                    loginReq.getAccount());
                    SystemUtils.showToast(response.getMessage());
                }
            }
            else if (response.getCode() == 13) {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "服务器无响应!");
            }
            else {
                // Any other code shows the server message.
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "登录频繁!");
            }

            // Reached after every failure branch, including the page switch for codes 139 and 140.
            AccountComponent.getInstance().notifyAccountState(
                    AccountState.UNLOGINED);
        }
    }
}
