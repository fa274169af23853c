/*
 * Posted to the UI thread by resolveDownload when a record exists; it passes the record's savePath
 * to showDownloading.
 */
package cn.lanvitor.biz.download;

class ShowDownloadingRunnable implements Runnable {

    final DownloadTask owner;

    final String downloadUrl;

    ShowDownloadingRunnable(DownloadTask task, String url) {
        owner = task;
        downloadUrl = url;
    }

    @Override
    public void run() {
        owner.showDownloading(downloadUrl);
    }
}
