/*
 * Chrome client for the forgot-password page: it stretches a progress view across the WebView
 * width as loading advances, and it sets the page's title view from the document title.
 */
package cn.lanvitor.biz.account.pages;

import android.view.View;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageChromeClient extends BrowserChromeClient {
	final ForgetPasswordPage page;
	// Keeps the title part before the first space, underscore or dash
	private final Pattern titlePattern = Pattern.compile("^([^ _-]*)");
	View progressBar;

	public PageChromeClient(ForgetPasswordPage page, View progressView) {
		this.page = page;
		progressBar = progressView;
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {
		if (progressBar != null) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				// Width scales with progress, e.g. 50 on a 720 px WebView gives 360; at 100 it
				// equals the full width and a reset to zero width is posted.
				int newStatusWidth = progress * webView.getWidth() / 100;
				progressBar.getLayoutParams().width = newStatusWidth;
				progressBar.requestLayout();
				if (newStatusWidth == webView.getWidth()) {
					webView.post(new ResetProgressRunnable(this));
				}
			}
		}
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		super.onReceivedTitle(webView, title);
		if (title != null) {
			Matcher titleMatcher = titlePattern.matcher(title);
			// A title such as Reset_Password shows as Reset; Not Found is shown whole because the
			// pattern would cut it to Not.
			if (!"Not Found".equals(title) && titleMatcher.find()) {
				page.titleView.setText(titleMatcher.group(1));
			} else {
				page.titleView.setText(title);
			}
		}
	}

}
