package cn.lanvitor.biz.account.pages;

/**
 * Collapses the chrome client's progress view to zero width; it is posted once loading reaches the
 * full WebView width.
 */
class ResetProgressRunnable implements Runnable {
	final PageChromeClient client;

	ResetProgressRunnable(PageChromeClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.progressBar.getLayoutParams().width = 0;
		client.progressBar.requestLayout();
	}
}
