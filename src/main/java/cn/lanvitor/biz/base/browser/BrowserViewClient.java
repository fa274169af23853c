/*
 * Shared WebViewClient that sends every link through BrowserTab.loadResolvedUrl, so it assumes the
 * view is a BrowserTab. It retries failed loads of URLs that have a fragment. Failures are counted
 * per URL: a repeat failure within a second of the last retry raises the count. Once the count
 * reaches six, failures are ignored until one comes more than a second after the last retry and
 * resets it.
 */
package cn.lanvitor.biz.base.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;

public class BrowserViewClient extends WebViewClient {
    private long lastErrorTime;
    private String lastErrorUrl = null;
    private int errorRetryCount = 0;
    private NineGameClientApplication app;
    private static BrowserViewClient instance;

    public static BrowserViewClient getInstance() {
        if (instance == null) {
            instance = new BrowserViewClient();
        }
        return instance;
    }

    protected BrowserViewClient() {
        app = NineGameClientApplication.getInstance();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ((BrowserTab) view).loadResolvedUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        // count repeated failures of the same url within one second to limit retries
        if (lastErrorUrl != null && lastErrorUrl.equals(failingUrl)) {
            if (System.currentTimeMillis() - lastErrorTime < 1000) {
                errorRetryCount++;
            } else {
                errorRetryCount = 0;
            }
        } else {
            lastErrorUrl = failingUrl;
            errorRetryCount = 0;
        }

        // Example: six failures of page#a, each under a second apart, take the count from 0 to 5
        // and all retry; the seventh makes it 6 and is skipped.
        if (errorRetryCount < 6) {
            lastErrorTime = System.currentTimeMillis();

            // URLs without a fragment are not reloaded here; only the error time is recorded.
            if (failingUrl != null && failingUrl.contains("#")) {
                // load the url without its fragment first, then the full url again 400 ms later
                String parts[] = failingUrl.split("#");
                view.loadUrl(parts[0]);
                // The delayed task reads view and failingUrl, which is why both parameters are
                // final.
                TaskExecutor.executeDelayed(400, new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(failingUrl);
                    }
                });
            }
        }
    }

}
