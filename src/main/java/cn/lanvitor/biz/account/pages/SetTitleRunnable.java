package cn.lanvitor.biz.account.pages;

/**
 * Sets the login page's account input to the given text when run, so it can be posted to the UI
 * thread.
 */
class SetTitleRunnable implements Runnable {
	final UcidLoginPage page;
	final String text;

	SetTitleRunnable(UcidLoginPage page, String text) {
		this.page = page;
		this.text = text;
	}

	@Override
	public void run() {
		page.accountEdit.setText(text);
	}
}
