/*
 * Request callback for a ticket login. onStart and onFinish show and dismiss the loading spinner,
 * and onResult routes the server response. Success turns auto login off, reports the logged-in
 * state and pops the page. On failure, codes 13 and 12 load a new captcha. Codes 139 and 140 move
 * to the SMS code page unless that feature flag is on. Any other code shows the server message.
 * Every failure then reports the logged-out state.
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
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

class TicketLoginCallback implements RequestCallback {
	
	final SpinningDialog loadingDialog;
	final TicketLoginDialog dialog;
	
	TicketLoginCallback(TicketLoginDialog dlg, SpinningDialog dlgLoading){
		dialog = dlg;
		loadingDialog = dlgLoading;
	}
	
	@Override
	public void onResult(Object retCode, Object retObj) {
		// retCode carries the SdkResponse and retObj the LoginParams that were sent.
		handleLoginResult((SdkResponse)retCode, (LoginParams)retObj);
	}
	
	@Override
	public void onStart() {
		AccountViewUtils.showLoadingDialog(loadingDialog);

	}

	@Override
	public void onFinish() {
		AccountViewUtils.dismissDialog(loadingDialog);

	}

	public void handleLoginResult(SdkResponse ret, LoginParams loginParams) {
		if ((ret != null) && (ret.isSuccess())) {
			SystemUtils.showToast("登录成功", ToastType.SUCCESS);
			
			LoginFacade.setAutoLoginEnabled(false);
			AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
		} else {

			String user = loginParams.getAccount();
			
			// The panel is built for each failure but only used by the captcha branch below.
			CaptchaPanel nextStep = new CaptchaPanel(dialog.captchaLayout, user, AccountAction.TicketLogin );
			// 13: captcha required, 12: wrong captcha
			if(ret.getCode() == 13 || 
					ret.getCode() == 12) {
				// Loading the captcha runs on the UI thread; the toast tells code 13 (needed)
				// apart from 12 (wrong).
				TaskExecutor.runOnUiThread(new SmsCodeSendRunnable(this,nextStep,loginParams));

				if(ret.getCode() == 13)
					SystemUtils.showToast("请输入验证码!");
				else
					SystemUtils.showToast("验证码输入错误!");
			}
			// 139, 140: continue on the SMS code page
			else if (ret.getCode() == 139
					|| ret.getCode() == 140) {
				if (FeatureFlags.isFlag("disableSmsCode")) {
					SystemUtils.showToast("很抱歉，手机号登录暂不可用");
				} else {
					// The SMS page receives the phone number and isNeedCaptcha false as a JSON
					// object. A JSONException is only printed, so the page may get a partial
					// object.
					JSONObject object = new JSONObject();
					try {
						object.put("phonenum", loginParams.getAccount());
						object.put("isNeedCaptcha", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, object);
					SystemUtils.showToast(ret.getMessage());
					// Only when the captcha section is visible are its text cleared on the UI
					// thread and the loading state turned off.
					if (dialog.captchaLayout.isShown()) {
						TaskExecutor.runOnUiThread(new ClearCaptchaRunnable2(this));
						dialog.setLoading(false);
					}
				}
			} else {
				
				if (ret.getCode() != 13)
					SystemUtils.showToast(ret != null ? ret.getMessage(): "登录频繁!");
				else
					SystemUtils.showToast(ret != null ? ret.getMessage(): "服务器无响应!");

			}

			// Reached by every failure branch, including the captcha and SMS ones.
			AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
		}
	}	

}
