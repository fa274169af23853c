/*
 * Runnable that makes the owner's phone field focusable, gives it focus and shows the keyboard.
 * Focusability is set first because requestFocus does nothing on a view that cannot take focus.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.common.AccountViewUtils;

 class FocusCaptchaRunnable implements Runnable{

	final SmsCodeSendCallback owner;
	
	FocusCaptchaRunnable(SmsCodeSendCallback owner2) {
		owner=owner2;
	}

	@Override
	public void run() {
		owner.owner.phoneEdit.setFocusable(true);
		owner.owner.phoneEdit.setFocusableInTouchMode(true);
		owner.owner.phoneEdit.requestFocus();
		AccountViewUtils.showKeyboard(owner.owner.phoneEdit);
	}
}
