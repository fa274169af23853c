/*
 * Forwards clicks on a MessageBoxDialog's first or second button to that dialog's handler, matched
 * by view identity.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

final class MessageBoxClickListener implements View.OnClickListener {
	final MessageBoxDialog owner;

	MessageBoxClickListener(MessageBoxDialog dialog) {
		this.owner = dialog;
	}

	public void onClick(View view) {
		if (this.owner.firstButton == view) {
			this.owner.onFirstButtonClicked();
		} else if (this.owner.secondButton == view) {
			this.owner.onSecondButtonClicked();
		}
	}
}
