/*
 * Runnable that passes the page's view and JSON to RequestLauncher.syncGiftState on whichever
 * thread runs the task.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.api.bridge.handlers.RequestLauncher;

import org.json.JSONObject;

final class ForwardTask implements Runnable {
    final WebView view;
    final JSONObject json;
    ForwardTask(WebView v, JSONObject json) {
        view = v;
        this.json = json;
    }

    @Override
    public void run() {
        RequestLauncher.syncGiftState(view, json);
    }

}
