/*
 * Listens for keys on the captcha field. It submits the dialog's login on the first Enter key-down
 * and consumes that event. Every other key returns false.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

class CaptchaEnterKeyListener implements View.OnKeyListener{

	final TicketLoginDialog dialog;
	CaptchaEnterKeyListener (TicketLoginDialog dlg){
		dialog = dlg;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// A repeat count of 0 means a held Enter key submits only once.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			dialog.submitLogin();
			return true;
		}
		return false;

	}

}
