/*
 * Key listener on the phone field. The first Enter key-down, with repeat count 0, submits the
 * login and consumes the event. Other keys return false, so the field handles them normally.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener{

	final TicketLoginDialog dialog;
	LoginEnterKeyListener (TicketLoginDialog dlg){
		dialog = dlg;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			dialog.submitLogin();
			return true;
		}
		return false;

	}

}
