/*
 * Turns the result of a login from the UCID login page into UI and account-state changes. Success
 * shows a success toast, clears the account-switch flag when a login flow is running, pops the
 * pending account pages, reports LOGINED and switches to the account manager. Failure builds a
 * CaptchaPanel on the page's captcha section for the account being tried, reveals it or resets the
 * password depending on the response code, toasts a reason and reports UNLOGINED.
 */
package cn.lanvitor.biz.account.pages;

import android.view.View;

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
import cn.lanvitor.page.PageId;

/**
 * Callback for a login sent from the UCID login page; the result arrives as (SdkResponse,
 * LoginParams).
 */
@SuppressWarnings({ "unchecked" })
class LoginResultHandler implements RequestCallback {
	final UcidLoginPage page;
	final SpinningDialog loading;

	LoginResultHandler(UcidLoginPage page, SpinningDialog loading) {
		this.page = page;
		this.loading = loading;
	}

	@Override
	public void onResult(Object param1, Object param2) {
		handleLoginResult((SdkResponse)param1, (LoginParams)param2);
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
			SystemUtils.showToast("登录成功",
					ToastType.SUCCESS);
			if (LoginFacade.isLoginStarted()) {
				LoginFacade.setNeedsAccountSwitch(false);
			}
			// popPage receives the component's current pending-request count as an Integer.
			AccountComponent
					.getInstance()
					.popPage(
							Integer.valueOf(AccountComponent.getInstance()
									.getPendingRequests()));
			AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
			AccountComponent.getInstance().switchPage(
					PageId.PAGE_ID_ACCOUNT_MANAGER, null);
		} else {
			// The panel is built for every failure, keyed by the account from the login params,
			// though only codes 13, 12 and 101 can show it.
			CaptchaPanel captchaPanel = new CaptchaPanel(page.captchaSection,
					params.getAccount(), AccountAction.Login);
			if (response.getCode() == 13 || response.getCode() == 12) {
				TaskExecutor.runOnUiThread(new ErrorTipRunnable(this,
						captchaPanel));
				if (response.getCode() == 13) {
					SystemUtils.showToast("请输入验证码!");
				} else {
					SystemUtils.showToast("验证码输入错误!");
				}
			} else if (response.getCode() == 101) {
				// After a wrong password the panel is shown again only when the captcha section is
				// already visible, so a captcha that was required stays on screen.
				if (page.captchaSection.getVisibility() == View.VISIBLE) {
					TaskExecutor.runOnUiThread(new CaptchaErrorRunnable(this,
							captchaPanel));
				}
				// Leaving password mode first makes setPassword store the empty text in the
				// plain-mode slot, so the field shows cleared.
				page.setPasswordMode(false);
				page.setPassword("");
				SystemUtils.showToast("密码错误，请重新输入");
			} else {
				SystemUtils.showToast(response != null ? response.getMessage()
						: "登录调用失败!");
			}
			AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
		}
	}
}
