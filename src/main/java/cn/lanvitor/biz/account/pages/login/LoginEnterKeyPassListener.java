/*
 * Submits the login on the first Enter key-down but always returns false. The Enter event
 * therefore still reaches the view's own handling after submitLogin runs.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyPassListener implements View.OnKeyListener{
	

	final TicketLoginDialog dialog;
	LoginEnterKeyPassListener (TicketLoginDialog dlg){
		dialog = dlg;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			dialog.submitLogin();
		}
		return false;

	}

}
