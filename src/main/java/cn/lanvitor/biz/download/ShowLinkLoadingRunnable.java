/*
 * Posted to the UI thread by resolveDownload to show the link-loading progress dialog.
 */
package cn.lanvitor.biz.download;

class ShowLinkLoadingRunnable implements Runnable {

    final DownloadTask owner;

    ShowLinkLoadingRunnable(DownloadTask task) {
        owner = task;
    }

    @Override
    public void run() {
       owner.showLinkLoading();
    }
}
