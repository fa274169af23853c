/*
 * Watches the password field of a UcidLoginPage. While usingUsername is set, an edit replaces the
 * field's content with only the newly typed character; otherwise the text is copied to
 * passwordCache.
 */
package cn.lanvitor.biz.account.pages.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasswordMaskWatcher implements TextWatcher {
	final UcidLoginPage page;
	private int lastStart;

	PasswordMaskWatcher(UcidLoginPage page) {
		this.page = page;
		this.lastStart = 0;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Remembers where the edit begins, because onTextChanged needs it after the text has
		// changed.
		this.lastStart = start;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		EditText passwordView = page.passwordEdit;
		if (page.usingUsername) {
			// The watcher is detached during setText so that the rewrite does not call this
			// watcher again.
			passwordView.removeTextChangedListener(this);
			try {
				// For example, with content of length 6 and typing at the end, lastStart is 6 and
				// the new length is 7, so the field becomes that one character. A deletion leaves
				// lastStart past the end, and the field is emptied.
				if (lastStart >= s.length()) {
					passwordView.setText("");
				} else {
					passwordView.setText(String.valueOf(s.charAt(lastStart)));
					passwordView.setSelection(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			passwordView.addTextChangedListener(this);
		} else {
			page.passwordCache = s.toString();
		}
		// A single-character edit, typed or deleted, switches the page out of usingUsername mode.
		if (count <= 1) {
			page.setUsingUsername(false);
		}
	}
}
