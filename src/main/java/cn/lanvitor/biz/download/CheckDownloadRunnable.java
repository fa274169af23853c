/*
 * Runnable that DownloadTask.startDownload hands to TaskExecutor; it calls resolveDownload.
 */
package cn.lanvitor.biz.download;

class CheckDownloadRunnable implements Runnable {

    final DownloadTask owner;

    CheckDownloadRunnable(DownloadTask task) {
        owner = task;
    }

    @Override
    public void run() {
        owner.resolveDownload();
    }
}
