/*
 * Runnable that answers a page with the download summary: it reads the callbackId, loads the
 * summary, and calls back the page whether or not either step throws.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;

import org.json.JSONObject;

final class CallbackTask implements Runnable {
    final JSONObject params;
    final WebView view;
    CallbackTask(JSONObject json, WebView v) {
        params = json;
        view = v;
    }

    @Override
    public void run() {
        String callbackId = null;
        JSONObject downloadSummary = null;
        boolean success = false;
        String message = "";
        // If getString throws, callbackId stays null and success stays false, and the exception
        // text becomes the message sent to the page.
        try {
            callbackId = params.getString("callbackId");
            downloadSummary = DownloadHelper.loadDownloadSummary();
            success = true;
        } catch (Exception e) {
            message = e.getMessage();
            Logger.logError(e);
        }
        NineGameClientJSBridge.callbackJS((BrowserTab) view, callbackId, success, message, downloadSummary);
    }

}
