/*
 * Request callback for the login started by the registration-success page. It shows the loading
 * dialog on start and dismisses it on finish. On success it clears the account-switch flag while a
 * login flow runs, pops the pending account pages, reports LOGINED and opens the account manager
 * page. On failure it toasts the server message or a wrong-password text and reports UNLOGINED.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;

@SuppressWarnings("unchecked")
class LoginCallback implements RequestCallback {
	final UcidRegisterSuccPage page;
	final SpinningDialog loading;

	LoginCallback(UcidRegisterSuccPage page, SpinningDialog loading) {
		this.page = page;
		this.loading = loading;
	}

	@Override
	public void onResult(Object param1, Object param2) {
		handleLoginResult((SdkResponse) param1, (LoginParams) param2);
	}

	@Override
	public void onStart() {
		AccountViewUtils.showLoadingDialog(loading);
	}

	@Override
	public void onFinish() {
		AccountViewUtils.dismissDialog(loading);
	}

	public void handleLoginResult(SdkResponse response, LoginParams params) {
		if (response.isSuccess()) {
			// The account-switch flag is cleared only when LoginFacade says a login flow is under
			// way.
			if (LoginFacade.isLoginStarted()) {
				LoginFacade.setNeedsAccountSwitch(false);
			}
			AccountComponent
					.getInstance()
					.popPage(
							Integer.valueOf(AccountComponent.getInstance()
									.getPendingRequests()));
			AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
			AccountComponent.getInstance().switchPage(
					PageId.PAGE_ID_ACCOUNT_MANAGER, null);
		} else {
			// Codes 13 and 12 both just toast the server's message; unlike LoginResultHandler, no
			// captcha panel is built or shown here.
			if (response.getCode() == 13) {
				SystemUtils.showToast(response.getMessage());
			} else if (response.getCode() == 12) {
				SystemUtils.showToast(response.getMessage());
			} else if (response.getCode() == 101) {
				SystemUtils.showToast("密码错误，请重新输入");
			} else {
				SystemUtils.showToast(response != null ? response.getMessage()
						: "登录调用失败!");
			}
			AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
		}
	}
}
