/*
 * Run on the UI thread when the server asks for a captcha or rejects one. It marks the dialog as
 * loading, then reloads the captcha panel for the account being logged in.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;

class SmsCodeSendRunnable implements Runnable {

	final CaptchaPanel nextStep;
	final LoginParams loginParams;
	final TicketLoginCallback callback;
	
	SmsCodeSendRunnable(TicketLoginCallback cb, CaptchaPanel panel, LoginParams params) {
		callback = cb;
		nextStep = panel;
		loginParams = params;
	}

	@Override
	public void run() {
		callback.dialog.setLoading(true);
        nextStep.refreshCaptcha(loginParams.getAccount(), null);
	}
}
