package cn.lanvitor.biz.webpage;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shortens page titles received by the web view before showing them in the RemotePage header.
 */
class RemoteWebChromeClient extends BrowserChromeClient {
    final RemotePage page;
    /**
     * Captures the leading run of characters up to the first space, underscore or hyphen; for
     * example "Game_News" becomes "Game".
     */
    private final Pattern titlePattern = Pattern.compile("^([^ _-]*)");

    public RemoteWebChromeClient(RemotePage remotePage) {
        page = remotePage;
    }

    /**
     * Progress updates are ignored, and the base handler is not called.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String titleStr) {
        super.onReceivedTitle(view, titleStr);
        if (titleStr != null) {
            Matcher m = titlePattern.matcher(titleStr);
            // "Not Found" is shown whole rather than cut to "Not".
            if (!"Not Found".equals(titleStr) && m.find()) {
                page.titleView.setText(m.group(1));
            } else {
                page.titleView.setText(titleStr);
            }
        }
    }
}
