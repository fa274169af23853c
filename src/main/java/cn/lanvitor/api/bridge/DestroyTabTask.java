/*
 * Runnable that, when run, casts the held WebView to BrowserTab and calls doDestroy on it.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;

final class DestroyTabTask implements Runnable {
    final WebView view;

    DestroyTabTask(WebView v) {
        view = v;
    }

    @Override
    public void run() {
        ((BrowserTab) view).doDestroy();
    }

}
