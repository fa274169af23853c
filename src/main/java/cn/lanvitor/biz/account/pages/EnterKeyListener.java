/*
 * Submits the registration when Enter is pressed in the password field, without consuming the key
 * event.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	final UcidRegisterPage page;

	EnterKeyListener(UcidRegisterPage page) {
		this.page = page;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Requiring repeat count 0 on ACTION_DOWN makes a held key submit only once.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			page.submitRegister();
		}
		return false;
	}
}
