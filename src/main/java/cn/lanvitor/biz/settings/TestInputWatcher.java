package cn.lanvitor.biz.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the test dialog's OK button while the input holds text.
 */
class TestInputWatcher implements TextWatcher {

	final SettingsMainPage page;

	TestInputWatcher(SettingsMainPage mainPage) {
		page = mainPage;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is fetched after the dialog is shown; text set before that has no button yet.
		if (page.positiveButton != null) {
			page.positiveButton.setEnabled(s.toString().trim().length() > 0);
		}
	}
}
