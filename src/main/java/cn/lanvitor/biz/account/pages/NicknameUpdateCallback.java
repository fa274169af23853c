/*
 * Tracks one nickname update request for AccountManagerPage. It shows the spinning dialog when the
 * request starts, dismisses it when the request finishes, and turns the result into page changes.
 * On success it stores the nickname as the account's user name and posts
 * NicknameUpdateSuccessRunnable to the UI thread; on failure it toasts the server message.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;

class NicknameUpdateCallback implements RequestCallback {

    final String nickname;

    final SpinningDialog progressDialog;

    final AccountManagerPage outerPage;

    NicknameUpdateCallback(AccountManagerPage page, SpinningDialog spinningDialog, String nickname) {
        this.outerPage = page;
        this.progressDialog = spinningDialog;
        this.nickname = nickname;
    }

    @Override
    public void onResult(Object result, Object extra) {
        // The result is cast to SdkResponse, so any other result type throws ClassCastException.
        handleNicknameResult((SdkResponse) result, extra);
    }

    @Override
    public void onStart() {
        AccountViewUtils.showLoadingDialog(this.progressDialog);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(this.progressDialog);
    }

    public void handleNicknameResult(SdkResponse response, Object extra) {
        if (response.isSuccess()) {
            outerPage.app.getAccountManager().setUserName(nickname);
            TaskExecutor.runOnUiThread(new NicknameUpdateSuccessRunnable(this));
            return;
        }
        SystemUtils.showToast(response != null ? response.getMessage() : "修改昵称失败");
        // Code 11 sends the user through relogin after the toast.
        if (response.getCode() == 11) {
            AccountComponent.getInstance().relogin();
        }
    }
}
