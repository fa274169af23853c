/*
 * Receives the result of a login request: the progress dialog is shown on start and dismissed on
 * finish, and the response decides between finishing login and updating the form. Success turns
 * off auto-login, reports the logged-in state and pops the page with its pending requests. Failure
 * shows a toast chosen by the response code, may switch the page into captcha mode, and always
 * reports the logged-out state.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.ToastType;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;

/**
 * 登录提交结果回调处理类，负责处理登录结果的回调，登录成功/失败/验证码提示等
 */
class LoginResultHandler implements RequestCallback {
    final UcidLoginPage owner;
    final SpinningDialog progressDialog;


    LoginResultHandler(UcidLoginPage ownerPage, SpinningDialog dialog) {
        this.owner = ownerPage;
        this.progressDialog = dialog;
    }

    @Override
    public void onStart() {
        AccountViewUtils.showLoadingDialog(progressDialog);
    }

    @Override
    public void onResult(Object result, Object param) {
        // Casts both arguments, so the request must deliver an SdkResponse and its LoginParams.
        handleLoginResult((SdkResponse) result, (LoginParams) param);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(progressDialog);
    }

    /**
     * 处理登录结果
     *
     * @param response 登录响应
     * @param param    登录参数
     */
    public void handleLoginResult(SdkResponse response, LoginParams param) {
        if (response.isSuccess()) {
            SystemUtils.showToast("登录成功", ToastType.SUCCESS);
            LoginFacade.setAutoLoginEnabled(false);
            AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
            AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
        } else {
            // A captcha panel over the page's captcha section is built on each failure, keyed by
            // the account that tried to log in.
            CaptchaPanel captchaRequest = new CaptchaPanel(this.owner.captchaSection, param.getAccount(),
                    AccountAction.Login);
            // Codes 13 and 12 both switch the form to captcha mode on the executor; 13 gets the
            // enter-captcha toast and 12 the wrong-captcha toast.
            if (response.getCode() == 13 || response.getCode() == 12) {
                // 需要登录验证码
                TaskExecutor.execute(new LoginCompleteTask(this, captchaRequest, param));
                if (response.getCode() == 13) {
                    SystemUtils.showToast("请输入验证码!");
                } else {
                    SystemUtils.showToast("验证码输入错误!");
                }
            } else if (response.getCode() == 101) {
                // Code 101 leaves saved-password mode and clears the stored input, so the user
                // must type the password again.
                owner.setUsingUsername(false);
                this.owner.setAccountInput("");
                SystemUtils.showToast("密码错误，请重新输入");
                // 验证码区域可见时清空验证码并恢复登录状态
                if (this.owner.captchaSection.isShown()) {
                    // The captcha text is cleared on the UI thread, and the form is switched back
                    // to normal login.
                    TaskExecutor.runOnUiThread(new PasswordClearTask(this));
                    this.owner.setLoginModeAsync(false);
                }
            } else {
                SystemUtils.showToast(response != null ? response.getMessage() : "登录调用失败!");
            }

            // Runs after every failure branch, the captcha cases included.
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
        }
    }
}
