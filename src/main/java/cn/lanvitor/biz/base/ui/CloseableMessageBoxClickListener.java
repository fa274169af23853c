/*
 * Routes clicks from a CloseableMessageBoxDialog's first, second and close buttons to that
 * dialog's matching handler by comparing the clicked view with each button reference; other views
 * are ignored.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

final class CloseableMessageBoxClickListener implements
		View.OnClickListener {

	final CloseableMessageBoxDialog owner;

	CloseableMessageBoxClickListener(CloseableMessageBoxDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void onClick(View view) {
		if (owner.firstButton == view) {
			owner.onFirstButtonClicked();
		} else if (owner.secondButton == view) {
			owner.onSecondButtonClicked();
		} else if (owner.closeButton == view) {
			owner.onCloseClicked();
		}
	}

}
