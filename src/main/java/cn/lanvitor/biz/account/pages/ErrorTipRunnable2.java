/*
 * Shows the given captcha panel when run; RegisterCallback posts it to the UI thread after
 * registration fails with code 13 or 12.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class ErrorTipRunnable2 implements Runnable {
	final RegisterCallback handler;
	final CaptchaPanel page;

	ErrorTipRunnable2(RegisterCallback handler, CaptchaPanel page) {
		this.handler = handler;
		this.page = page;
	}

	@Override
	public void run() {
		page.show();
	}
}
