/*
 * Runnable that handles a page's image download request. It parses callbackId and url from the
 * JSON and checks the url. It then either hands the download to the application's message
 * dispatcher, with a target path in the web images directory, or reports a url error to the page.
 */
package cn.lanvitor.api.bridge;

import android.net.Uri;
import android.webkit.WebView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

final class DownloadImageTask implements Runnable {
    final JSONObject json;
    final WebView view;
    DownloadImageTask(JSONObject json, WebView v) {
        this.json = json;
        view = v;
    }

    @Override
    public void run() {
        String callbackId = null;
        String url = null;
        String filePath = null;
        String fileName = null;
        Uri uri = null;
        // Parse errors are only logged, so later steps see whichever of callbackId, url, uri and
        // fileName were set before the failure.
        try {
            callbackId = json.getString("callbackId");
            url = json.getString("url");
            uri = Uri.parse(url);
            fileName = uri.getLastPathSegment();
            Logger.debug("%s downloadImage url: %s", "JSBridge#", url);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            String lower = fileName == null ? "" : fileName.toLowerCase(Locale.getDefault());
            String scheme = uri == null ? "" : uri.getScheme();
            // Accepts only the plain http scheme and a last path segment ending in png, jpg, jpeg
            // or gif after lower-casing; a segment Pic.JPG passes, while any https url takes the
            // error branch.
            if (uri != null && "http".equalsIgnoreCase(scheme) && fileName != null
                    && (lower.endsWith("png") || lower.endsWith("jpg") || lower.endsWith("jpeg") || lower
                            .endsWith("gif"))) {
                filePath = AppUtils.getWebImagesDir(NineGameClientApplication.getInstance())
                        .getAbsolutePath() + "/" + new File(fileName).getName();
                NineGameClientApplication.getInstance().getMessageDispatcher()
                        .downloadImage(url, filePath, (BrowserTab) view, callbackId);
            } else {
                // Without a callbackId no page callback exists, so a rejected url is dropped
                // silently.
                if (callbackId != null) {
                    JSONObject json = NineGameClientJSBridge.genCallbackJson(false, "url error:"
                            + url, "");
                    JSBridgeRouter.callbackWithJson((BrowserTab) view, callbackId, json);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
