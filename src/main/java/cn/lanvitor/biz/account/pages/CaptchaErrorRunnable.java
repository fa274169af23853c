/*
 * Shows the given captcha panel when run; LoginResultHandler posts it to the UI thread after a
 * password error.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class CaptchaErrorRunnable implements Runnable {
	final LoginResultHandler handler;
	final CaptchaPanel page;

	CaptchaErrorRunnable(LoginResultHandler handler, CaptchaPanel page) {
		this.handler = handler;
		this.page = page;
	}

	@Override
	public void run() {
		page.show();
	}
}
