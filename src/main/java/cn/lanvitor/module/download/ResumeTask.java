/*
 * Runs a queued restart: start with the caller's file-setup flag and a fresh speed updater.
 */
package cn.lanvitor.module.download;

/**
 * @Package: cn.lanvitor.module.download
 */
class ResumeTask implements Runnable {
    final DownloadTask task;
    final boolean flag;

    ResumeTask(DownloadTask task, boolean flag) {
        this.task = task;
        this.flag = flag;
    }

    public void run() {
        task.start(flag, true);
    }
}
