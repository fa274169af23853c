/*
 * Routes a click on SingleButtonDialog's button to onConfirmClick, which decides whether the
 * dialog closes.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

class SingleButtonClickListener implements View.OnClickListener {
	
	final SingleButtonDialog dialog;

	SingleButtonClickListener(SingleButtonDialog dlg) {
		this.dialog = dlg;
	}
	
	@Override
	public void onClick(View v) {
		dialog.onConfirmClick();
	}
}
