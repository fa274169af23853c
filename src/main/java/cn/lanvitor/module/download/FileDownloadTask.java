/*
 * Downloads a file for a browser page on an executor thread. It makes the parent directory,
 * streams the url into filePath + ".tmp" through HttpApi.download, and leaves completion to a
 * DownloadImageListener. If the url is null, the network is unavailable, or setup throws, it
 * removes filePath from the owner's downloadingUrls and sends the page a failure.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

class FileDownloadTask implements Runnable {

    final DownloadManager2 owner;
    final String filePath;
    final String url;
    final BrowserTab tab;
    final String callbackId;
    final String errorMessage;

    FileDownloadTask(DownloadManager2 owner, String filePath, String url,
                     BrowserTab browserTab, String callbackId, String errorMessage) {
        this.owner = owner;
        this.filePath = filePath;
        this.url = url;
        this.tab = browserTab;
        this.callbackId = callbackId;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        try {
            // Bytes go to a .tmp sibling; DownloadImageListener moves or converts it onto filePath
            // when the download completes.
            File file = new File(filePath + ".tmp");

            if (!NativeUtil.fileExists(file.getParent())) {
                file.getParentFile().mkdirs();
            }

            if (url != null && NetworkUtils.getNetworkState() != NetworkState.UNAVAILABLE) {
                HttpApi.download(url, new FileOutputStream(file.getAbsolutePath()), 3, new DownloadImageListener(
                        owner, url, file, filePath, tab, callbackId));
            } else {
                fail("download NetworkState or url error:");
            }
        } catch (Exception e) {
            Logger.error(e);
            fail("download error:");
        }
    }

    /** Drops the path from the downloads in flight and answers the page with a failure. */
    private void fail(String reason) {
        owner.downloadingUrls.remove(filePath);
        try {
            // The message is the reason prefix joined directly to errorMessage, e.g. "download
            // error:" followed by errorMessage.
            JSONObject result = NineGameClientJSBridge.genCallbackJson(false, reason + errorMessage, "");
            JSBridgeRouter.callbackWithJson(tab, callbackId, result);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
