/*
 * Runnable that loads a url into a BrowserTab; evaluateJs posts it to the UI thread when called
 * from another thread.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.biz.base.browser.BrowserTab;

final class LoadUrlTask implements Runnable {

    final BrowserTab tab;
    final String url;

    LoadUrlTask(BrowserTab tab, String url) {
        this.tab = tab;
        this.url = url;
    }

    @Override
    public void run() {
        tab.loadUrl(url);
    }

}
