/*
 * Waits on a background thread for an image that another task is already downloading, then sends
 * its local path to a browser tab's JS callback. It checks the manager's shared
 * downloadedImageMap, which is keyed by file path. If the file never shows up, it gives up without
 * calling back.
 */
package cn.lanvitor.module.download;

import android.os.SystemClock;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

final class CachedImageWaiter implements Runnable {

    final DownloadManager2 manager;
    final String filePath, url;
    final BrowserTab tab;
    final String callbackId;

    CachedImageWaiter(DownloadManager2 manager, String filePath, String url, BrowserTab tab, String jsCb) {
        this.manager = manager;
        this.filePath = filePath;
        this.url = url;
        this.tab = tab;
        this.callbackId = jsCb;
    }

    @Override
    public void run() {
        int count = 0;
        // Checks up to three times with growing waits of 4 s, 8 s and 12 s, which is about 24 s in
        // all before giving up.
        while (++count <= 3) {
            SystemClock.sleep(4000 * count);
            if (manager.downloadedImageMap.containsKey(filePath)) {
                Logger.debug("Download#downloadImage from cache url:" + url);
                try {
                    JSONObject pJson = new JSONObject();
                    pJson.put("path", "file://" + filePath);
                    JSONObject cbObj = NineGameClientJSBridge.genCallbackJson(true, "", pJson);
                    JSBridgeRouter.callbackWithJson(tab, callbackId, cbObj);
                } catch (Exception e) {
                    Logger.warn(e);
                }
                // Stops polling once the callback has been attempted, even if building or sending
                // it threw.
                break;
            }
        }
    }
}
