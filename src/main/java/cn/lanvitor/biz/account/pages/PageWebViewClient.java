/*
 * WebView client for the forgot-password page that routes link loads and keeps the page's toolbar
 * in step with the WebView. A clicked link either steps back, is taken by UrlDirectManager, or is
 * loaded through the page's WebView with pendingState as extra parameters. onPageFinished then
 * updates the back, forward, refresh and bookmark controls and refills pendingState with a Referer
 * for the next load.
 */
package cn.lanvitor.biz.account.pages;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.BrowserViewClient;
import cn.lanvitor.biz.download.UrlDirectManager;

class PageWebViewClient extends BrowserViewClient {
	final ForgetPasswordPage page;

	PageWebViewClient(ForgetPasswordPage aPage) {
		page = aPage;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Requesting the current URL again steps back instead of reloading
		if (page.currentUrl != null && url != null && url.equals(page.currentUrl)) {
			page.webView.goBack();
			return true;
		}
		// When UrlDirectManager takes the URL nothing is loaded here; either way true is returned,
		// so the WebView never loads the URL on its own.
		boolean overrideTaken = false;
		if (BrowserTab
						.canHandleUrlDirection(view)
				&& UrlDirectManager.handleUrl(url, view.getUrl())) {
			overrideTaken = true;
		}
		if (!overrideTaken) {
			page.webView.loadUrlWithParams(url, page.pendingState);
			page.currentUrl = url;
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Hides the page header on the account site's pages (the forgot-password host)
		if(url.contains("id.account.example")) {
			view.loadUrl("javascript:document.getElementsByClassName(\"header\")[0].style.display=\"none\";");
		}
		// History is cleared once, after the first finished page, so Back cannot step before that
		// page.
		if (!page.pageReady) {
			page.pageReady = true;
			view.clearHistory();
		}
		if (page.webView.canGoBack()) {
			page.backButton.setEnabled(true);
		} else {
			page.backButton.setEnabled(false);
		}
		if (page.webView.canGoForward()) {
			page.forwardButton.setEnabled(true);
		} else {
			page.forwardButton.setEnabled(false);
		}
		page.updateRefreshIcon(false);

		page.bookmarkCheckBox.setEnabled(true);
		if (page.favoriteStore.hasBookmark(url)) {
			page.bookmarkCheckBox.setChecked(true);
		} else {
			page.bookmarkCheckBox.setChecked(false);
		}
		// pendingState is rebuilt for each page: only the Referer of the page just finished is
		// passed to the next loadUrlWithParams.
		page.pendingState.clear();
		String originalUrl = view.getOriginalUrl();
		if (originalUrl != null) {
			page.pendingState.put("Referer", originalUrl);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		page.updateRefreshIcon(true);
		// The bookmark box stays disabled while loading, until onPageFinished enables and checks
		// it again.
		page.bookmarkCheckBox.setEnabled(false);
		// Below API level 11 the URL check also runs when a page starts loading
		boolean overrideTaken = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& BrowserTab
						.canHandleUrlDirection(view)
				&& UrlDirectManager.handleUrl(url, view.getUrl())) {
			overrideTaken = true;
		}
		if (overrideTaken) {
			view.stopLoading();
		}
	}
}
