package cn.lanvitor.module.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 图片下载监听器。
 *
 */
class DownloadImageListener implements DownloadListener2 {

    final DownloadManager2 owner;

    private String url;

    private BrowserTab tab;

    private String callbackId;

    /**
     * Final destination; the bytes being downloaded live in file, the .tmp sibling.
     */
    private String filePath;

    private File file;

    public DownloadImageListener(DownloadManager2 downloadManager, String url,
                                 File file, String filePath, BrowserTab browserTab, String callbackId) {
        owner = downloadManager;
        this.url = url;
        this.file = file;
        this.filePath = filePath;
        this.tab = browserTab;
        this.callbackId = callbackId;
        Logger.debug("Download#download image: %s, %s", url, filePath);
    }

    @Override
    public void onProgress(long completedBytes, long totalBytes) {
    }

    @Override
    public void onComplete() {

        // 如果原始图片是gif格式，tmp文件直接重命名为gif格式无效，需要转成png格式
        if (filePath.toLowerCase().endsWith(".gif")) {
            // The PNG bytes are written under the .gif name. If decoding or writing throws, for
            // instance when decodeFile returns null, the catch moves the .tmp file over unchanged
            // instead.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The quality argument does not matter here, because PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                // 删除底下的tmp文件
                File trashFile = new File(file.getAbsolutePath());
                trashFile.delete();
            } catch (Exception e) {
                JsonUtils.moveFile(file.getAbsolutePath(), filePath);
            } finally {
                if (fos != null) {
                    JsonUtils.closeQuietly(fos);
                }
            }

        } else {
            JsonUtils.moveFile(file.getAbsolutePath(), filePath);
        }

        // Both collections are keyed by filePath, not by url: the path is recorded as downloaded
        // and dropped from the in-flight set.
        owner.downloadedImageMap.put(filePath, "");
        owner.downloadingUrls.remove(filePath);
        try {
            Logger.debug("Download#downloadImage from network url:" + url);
            JSONObject data = new JSONObject();
            data.put("path", "file://" + filePath);
            JSONObject result = NineGameClientJSBridge.genCallbackJson(true, "", data);
            JSBridgeRouter.callbackWithJson(tab, callbackId, result);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug("Download#download image succeeded: %s, %s", url, filePath);
    }

    @Override
    public void onError(Exception e) {
        // On failure the partial .tmp file is removed and both collections forget the path before
        // the page is told.
        file.delete();
        owner.downloadedImageMap.remove(filePath);
        owner.downloadingUrls.remove(filePath);

        try {
            // The failure result carries the url in its message and an empty data value.
            JSONObject result = NineGameClientJSBridge.genCallbackJson(false, "download url error:" + url, "");
            JSBridgeRouter.callbackWithJson(tab, callbackId, result);
        } catch (Exception e1) {
            Logger.error(e1);
        }
        Logger.debug("Download#download image failed:  %s, %s", url, filePath);
    }
}
