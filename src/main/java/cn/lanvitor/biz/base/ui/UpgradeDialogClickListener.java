/*
 * Shared click listener for both UpgradeMessageDialog buttons. It compares the clicked view with
 * each button field, calls the matching handler and ignores any other view.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

final class UpgradeDialogClickListener implements View.OnClickListener {

	final UpgradeMessageDialog dialog;

	UpgradeDialogClickListener(UpgradeMessageDialog dlg) {
		dialog = dlg;
	}

	@Override
	public void onClick(View view) {
		if(dialog.button1 == view) {
			dialog.onButton1Click();
		} else if(dialog.button2 == view) {
			dialog.onButton2Click();
		}
	}

}
