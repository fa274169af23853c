/*
 * Runnable queued by DownloadManager2.downloadFile that streams one URL into a file at a given
 * path through HttpApi.download. Missing parent directories are created first, and setup errors go
 * to the listener.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

final class FileWriteTask implements Runnable {
    final DownloadManager2 manager;
    final String filePath, url;
    final DownloadListener2 listener;

    FileWriteTask(DownloadManager2 manager, String filePath, String url, DownloadListener2 listener) {
        this.manager = manager;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Missing parent folders are created before the file is opened. A failure here is logged
        // and passed to the listener.
        try {
            File f = new File(filePath);
            if (!NativeUtil.fileExists(f.getParent())) {
                f.getParentFile().mkdirs();
            }
            // Opening the stream truncates any existing file at this path.
            OutputStream os = new FileOutputStream(filePath);
            HttpApi.download(url, os, 5, listener);
        } catch (Exception e) {
            Logger.error(e);
            // Exceptions thrown by HttpApi.download itself also land here.
            listener.onError(e);
        }
    }
}
