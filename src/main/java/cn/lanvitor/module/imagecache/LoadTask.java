/*
 * Background half of an image load. It first looks for the image file in the local image
 * directory. If the file is missing and a network is available, it downloads the file there, then
 * decodes it to the requested size and corner style. A decoded drawable goes into the memory cache
 * under the caller's key, and a MainThreadCallback is posted that reads it back from the cache.
 * When nothing could be decoded, no callback is posted at all, so the listener hears nothing.
 */
package cn.lanvitor.module.imagecache;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

final class LoadTask implements Runnable {
    final NineGameClientApplication app;
    final String url;
    final int w;
    final int h;
    final float roundCorner;
    final boolean masked;
    final BitmapMemoryCache cache;
    final String key;
    final LoadListener listener;

    LoadTask(NineGameClientApplication app, String url, int w, int h, float roundCorner, boolean masked,
             BitmapMemoryCache cache, String key, LoadListener listener) {
        this.app = app;
        this.url = url;
        this.w = w;
        this.h = h;
        this.roundCorner = roundCorner;
        this.masked = masked;
        this.cache = cache;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        final String filename = BitmapLoader.getCachePath(app, url);
        // 再尝试从缓存目录获取
        RecyclableBitmapDrawable drawable = BitmapLoader.decodeLocalFile(filename, w, h, roundCorner, masked);
        Logger.debug("BitmapCache#load from local: %s , %s", url, drawable);
        if (drawable == null) {
            final NetworkState networkType = NetworkUtils.getNetworkState();
            if (networkType != NetworkState.UNAVAILABLE) {
                // Writes straight to the cache path, so the second decode reads the file from the
                // same place the first one checked, and later loads of this URL find it on disk.
                boolean isDownloadSuccess = HttpApi.downloadToFile(url, new File(filename), null);
                Logger.debug("BitmapCache#downloadFile success: " + isDownloadSuccess);
                if (isDownloadSuccess) {
                    drawable = BitmapLoader.decodeLocalFile(filename, w, h, roundCorner, masked);
                }
            }
        }

        if (drawable != null) {
            // 加载成功
            cache.put(key, drawable);
            TaskExecutor.runOnUiThread(new MainThreadCallback(this));
        }
    }
}
