package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;

final class ReloadTabTask implements Runnable {
    final WebView view;

    ReloadTabTask(WebView v) {
        view = v;
    }

    @Override
    public void run() {
        ((BrowserTab) view).doDestroy();
    }

}
