/*
 * Runnable run on the UI thread that empties the captcha field of the dialog owned by the given
 * login callback.
 */
package cn.lanvitor.biz.account.pages.login;

class ClearCaptchaRunnable2 implements Runnable{

	
	final TicketLoginCallback callback;
	
	ClearCaptchaRunnable2(TicketLoginCallback cb) {
		callback=cb;
	}

	@Override
	public void run() {
		callback.dialog.captchaEdit.setText("");
	}
}
