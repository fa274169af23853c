/*
 * Carries a DownloadTask and its two start flags so HttpDownloader can run the task's start on an
 * executor thread instead of the caller's.
 */
package cn.lanvitor.module.download;

class ConnectTask implements Runnable {

    final HttpDownloader downloader;
    final DownloadTask task;
    final boolean cacheEnabled;
    final boolean retryEnabled;

    ConnectTask(HttpDownloader downloader, DownloadTask task,
                boolean cacheEnabled, boolean retryEnabled) {
        this.downloader = downloader;
        this.task = task;
        this.cacheEnabled = cacheEnabled;
        this.retryEnabled = retryEnabled;
    }

    @Override
    public void run() {
        task.start(cacheEnabled, retryEnabled);
    }
}
