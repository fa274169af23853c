/*
 * Keeps the owning DownloadManager2's downloadedImageMap in step with a watched directory: a
 * deleted file drops its entry, and deletion of the watched directory itself empties the map and
 * restarts the watch.
 */
package cn.lanvitor.module.download;

import android.os.FileObserver;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;

class CacheDirObserver extends FileObserver {

    final DownloadManager2 owner;

    private String watchedPath;

    public CacheDirObserver(DownloadManager2 downloadManager, String path, int mask) {
        super(path, mask);
        owner = downloadManager;
        watchedPath = path;
    }

    @Override
    public void onEvent(int event, String path) {

        // Only an event code exactly equal to DELETE or DELETE_SELF is handled; the path given is
        // relative, so the key is rebuilt as watchedPath + "/" + name.
        if (event == FileObserver.DELETE) {
            owner.downloadedImageMap.remove(watchedPath + "/" + path);
        } else if (event == FileObserver.DELETE_SELF) {
            owner.downloadedImageMap.clear();
            // 父目录被删除后watch失效，需要重新add watch
            this.stopWatching();
            AppUtils.getWebImagesDir(NineGameClientApplication.getInstance());
            this.startWatching();
        }
    }
}
