/*
 * Request callback for the login started from the register-success dialog. The loading dialog is
 * shown in onStart and dismissed in onFinish, and onResult casts the result to SdkResponse and the
 * context to LoginParams before passing them to handleLoginResult. On success it shows a success
 * toast, turns auto-login off through LoginFacade, reports LOGINED and pops the page stack with
 * the pending requests. On failure it shows a toast chosen by response code and reports UNLOGINED.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.ToastType;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;

class LoginCallback implements RequestCallback {
    final RegisterSuccessPage owner;
    final SpinningDialog loadingDialog;

    LoginCallback(RegisterSuccessPage owner, SpinningDialog loadingDialog) {
        this.owner = owner;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onStart() {
        AccountViewUtils.showDialog(loadingDialog);
    }

    @Override
    public void onResult(Object result, Object context) {
        handleLoginResult((SdkResponse) result, (LoginParams) context);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(loadingDialog);
    }

    public void handleLoginResult(SdkResponse response, LoginParams loginReq) {
        if (response.isSuccess()) {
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
            // Codes 12 and 13 show the server message as it is, while 101 replaces it with a fixed
            // wrong-password text.
            if (response.getCode() == 13) {
                SystemUtils.showToast(response.getMessage());
            }
            else if (response.getCode() == 12) {
                SystemUtils.showToast(response.getMessage());
            }
            else if (response.getCode() == 101) {
                SystemUtils.showToast("密码错误，请重新输入");
            }
            else {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "登录调用失败!");
            }

            // Every failure branch ends here, so listeners see UNLOGINED whichever toast was
            // shown.
            AccountComponent.getInstance().notifyAccountState(
                    AccountState.UNLOGINED);
        }
    }
}
