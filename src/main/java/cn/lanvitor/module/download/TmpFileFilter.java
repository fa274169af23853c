/*
 * Filename filter for the image-cache scan: accepts every name except those ending in ".tmp", so
 * such files are left out of the cache map.
 */
package cn.lanvitor.module.download;

import java.io.File;
import java.io.FilenameFilter;

class TmpFileFilter implements FilenameFilter {
    final DownloadManager2 manager;

    TmpFileFilter(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return !filename.endsWith(".tmp");
    }
}
