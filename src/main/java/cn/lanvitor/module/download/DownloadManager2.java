/*
 * Caches web images and runs file and image downloads on a fixed pool of three threads. At
 * construction it records each file already in the web image directory that the filter accepts as
 * cached, and it watches that directory for deletions. downloadImage answers from that cache and
 * fails fast when offline. A second request for a path already downloading goes to a
 * CachedImageWaiter; any other request marks the path as downloading and queues a
 * FileDownloadTask. Both maps are keyed by absolute file path and are read by those helper tasks.
 */
package cn.lanvitor.module.download;

import android.os.FileObserver;
import android.text.TextUtils;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DownloadManager2 {
    NineGameClientApplication app;
    /**
     * 缓存文件夹的监控器，检查缓存文件夹中的文件是否被删除
     */
    private CacheDirObserver fileObserver;
    /**
     * 保存已下载过图片的列表
     */
    final ConcurrentHashMap downloadedImageMap = new ConcurrentHashMap<>();
    /**
     * 保存当前正在下载的列表
     */
    final ConcurrentHashMap downloadingUrls = new ConcurrentHashMap<>();
    private ExecutorService executor;

    public DownloadManager2() {
        // The cache scan and directory watching run synchronously on the constructing thread,
        // before the pool exists.
        loadCachedFiles();
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Fills downloadedImageMap with dirPath + "/" + name for each file the TmpFileFilter accepts,
     * so .tmp files are never counted as cached. If listing fails, the error is logged and the map
     * keeps whatever was added so far. The observer is still started as long as the directory
     * object was obtained.
     */
    private void loadCachedFiles() {
        app = NineGameClientApplication.getInstance();
        String dirPath = null;
        File dir = null;
        TmpFileFilter ff = new TmpFileFilter(this);
        try {
            dir = AppUtils.getWebImagesDir(app);
            String[] names = dir.list(ff);
            dirPath = dir.getAbsolutePath();
            for (int i = 0; i < names.length; i++) {
                downloadedImageMap.put(dirPath + "/" + names[i], "");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (dir != null) {
            try {
                // Watches for deletion of files in the directory and for deletion of the directory
                // itself.
                fileObserver = new CacheDirObserver(this, dir.getAbsolutePath(), FileObserver.DELETE
                        | FileObserver.DELETE_SELF);
                fileObserver.startWatching();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public String getCachedImagePath(String url) {
        return TextUtils.isEmpty(url) ? "" : (downloadedImageMap.containsKey(url) ? "file://" + url : "");
    }

    /**
     * 调用DownloadListener2回调下载文件到指定路径中
     */
    public void downloadFile(String url, String savePath, DownloadListener2 listener) {
        // Queued on the shared three-thread pool. The call returns at once, and results arrive
        // only through the listener.
        executor.execute(new FileWriteTask(this, savePath, url, listener));
    }

    /**
     * 下载图片
     *
     * @param url        图片下载链接
     * @param filePath   图片保存路径
     * @param tab        接收回调的浏览器标签页
     * @param jsCallback JS回调函数名称
     */
    public void downloadImage(String url, String filePath, BrowserTab tab, String jsCallback) {
        // A null path returns with no callback at all.
        if (filePath == null) {
            return;
        }
        boolean isHas = downloadedImageMap.containsKey(filePath);
        if (isHas) {
            JSONObject pJson;
            Logger.debug("Download#downloadImage from cache(mDownloadedImageMap) url:" + url);
            try {
                pJson = new JSONObject();
                pJson.put("path", "file://" + filePath);
                JSONObject cbObj = NineGameClientJSBridge.genCallbackJson(true, "", pJson);
                JSBridgeRouter.callbackWithJson(tab, jsCallback, cbObj);
            } catch (Exception e) {
                Logger.warn(e);
            }
        } else {
            NetworkState mCurrentNetworkState = NetworkUtils.getNetworkState();
            // A null state is read once more. If it is still null, it does not equal UNAVAILABLE,
            // so the download goes ahead.
            if (mCurrentNetworkState == null) {
                mCurrentNetworkState = NetworkUtils.getNetworkState();
            }
            // When offline, the JS callback gets a failure that includes the URL, and nothing is
            // started.
            if (mCurrentNetworkState == NetworkState.UNAVAILABLE) {
                try {
                    JSONObject errorCbObj = NineGameClientJSBridge.genCallbackJson(false,
                            "download NetworkState error:" + url, "");
                    JSBridgeRouter.callbackWithJson(tab, jsCallback, errorCbObj);
                } catch (Exception e) {
                    Logger.warn(e);
                }
                return;
            }
            // Duplicates are detected by file path, not by URL.
            boolean isDownloading = downloadingUrls.containsKey(filePath);
            if (isDownloading) {
                // The waiter runs on TaskExecutor rather than on this manager's pool, so it does
                // not take up one of the three download threads.
                TaskExecutor.execute(new CachedImageWaiter(this, filePath, url, tab, jsCallback));
            } else {
                // The path is marked before the task is queued, so a later request for the same
                // path waits instead of downloading the file again.
                downloadingUrls.put(filePath, "");
                FileDownloadTask task = new FileDownloadTask(this, filePath, url, tab, jsCallback, url);
                executor.execute(task);
            }
        }
    }
}
