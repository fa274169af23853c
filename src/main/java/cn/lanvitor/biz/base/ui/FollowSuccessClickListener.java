/*
 * Forwards clicks on a FollowSuccessDialog's first or second button to that dialog's handler,
 * matching by view identity; other views do nothing.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

final class FollowSuccessClickListener implements View.OnClickListener {
	final FollowSuccessDialog owner;

	FollowSuccessClickListener(FollowSuccessDialog dialog) {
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
