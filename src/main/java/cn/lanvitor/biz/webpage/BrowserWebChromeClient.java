/*
 * Keeps a thin progress bar's width in step with load progress and shows a shortened page title in
 * the owning page's title view. Once the bar reaches the WebView's full width, it posts a
 * ProgressResetTask that shrinks the bar back to zero.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom WebChromeClient that updates the progress bar and the page title.
 */
class BrowserWebChromeClient extends BrowserChromeClient {
    /**
     * Captures the leading run of characters that are not space, underscore or hyphen; it may
     * match zero characters, so find() succeeds on any title.
     */
    private final Pattern titlePattern = Pattern.compile("^([^ _-]*)");
    final WebViewPage page;
    View progressBar;

    public BrowserWebChromeClient(WebViewPage wvpage, View progressView) {
        super();
        page = wvpage;
        this.progressBar = progressView;
    }

    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            // Scales progress 0..100 to pixels: a 1080 px WebView at 40 gives 432.
            int width = webview.getWidth() * newProgress / 100;
            progressBar.getLayoutParams().width = width;
            progressBar.requestLayout();
            if (width == webview.getWidth()) {
                ProgressResetTask action = new ProgressResetTask(this);
                webview.post(action);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (null != title) {
            Matcher matcher = titlePattern.matcher(title);
            // A title equal to "Not Found" is shown whole; any other shows only its leading
            // segment, e.g. "News - Forum" becomes "News".
            if (!"Not Found".equals(title) && matcher.find()) {
                page.titleView.setText(matcher.group(1));
            } else {
                page.titleView.setText(title);
            }
        }
    }

}
