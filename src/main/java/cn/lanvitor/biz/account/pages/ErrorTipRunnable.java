/*
 * Shows the given captcha panel when run; LoginResultHandler posts it to the UI thread after login
 * error code 13 or 12.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class ErrorTipRunnable implements Runnable {
	final LoginResultHandler handler;
	final CaptchaPanel page;

	ErrorTipRunnable(LoginResultHandler handler, CaptchaPanel page) {
		this.handler = handler;
		this.page = page;
	}

	@Override
	public void run() {
		page.show();
	}
}
