/*
 * Request callback for a registration sent by UcidRegisterPage, showing the loading dialog while
 * the request runs. On success it puts the new ucid from the response data and the password typed
 * on the register page into a JSON object and posts a switch to the registration-success page,
 * which reads both keys back in onLoadData. On failure it reveals a captcha panel for codes 13 and
 * 12 and toasts a reason; unlike the login callbacks it reports no account state.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
class RegisterCallback implements RequestCallback {
	final UcidRegisterPage page;
	final SpinningDialog loading;
	final String password;

	RegisterCallback(UcidRegisterPage page, SpinningDialog loading,
			String password) {
		this.page = page;
		this.loading = loading;
		this.password = password;
	}

	@Override
	public void onResult(Object param1, Object param2) {
		handleRegisterResult((SdkResponse) param1, (LoginParams) param2);
	}

	@Override
	public void onStart() {
		AccountViewUtils.showLoadingDialog(loading);
	}

	@Override
	public void onFinish() {
		AccountViewUtils.dismissDialog(loading);
	}

	public void handleRegisterResult(SdkResponse response, LoginParams params) {
		if (response.isSuccess()) {
			// optString gives an empty string when the data has no ucid, and the success page then
			// skips its login because the ucid is empty.
			String ucid = response.getDataJson().optString("ucid");
			JSONObject jsonObject = new JSONObject();
			// A JSONException here is only printed; the page switch is still posted with whatever
			// keys were set.
			try {
				jsonObject.put("ucid", ucid);
				jsonObject.put("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTERSUCC, jsonObject),
					3);
		} else {
			// The captcha key joins the account session key and the device IMEI with an
			// underscore, e.g. abc and 123 give abc_123.
			String sessionKey = AccountUtils.getSessionKey() + "_" + AppUtils.getImei(page.context2);
			CaptchaPanel captchaPanel = new CaptchaPanel(page.captchaSection,
					sessionKey, AccountAction.Reg);
			if (response.getCode() == 13 || response.getCode() == 12) {
				TaskExecutor.runOnUiThread(new ErrorTipRunnable2(this,
						captchaPanel));
				if (response.getCode() == 13) {
					SystemUtils.showToast("请输入验证码！");
				} else {
					SystemUtils.showToast("验证码输入错误！");
				}
			} else if (response.getCode() == 101) {
				SystemUtils.showToast("密码错误，请重新输入");
			} else {
				SystemUtils.showToast(response != null ? response.getMessage()
						: "注册调用失败!");
			}
		}
	}
}
