/*
 * Disconnects the HTTP connections of a download's workers away from the calling thread. The
 * worker list is copied when the task is constructed, so clearing the task's own list afterwards
 * still leaves the connections reachable.
 */
package cn.lanvitor.module.download;

import java.net.HttpURLConnection;

/**
 * @Package: cn.lanvitor.module.download
 */
class DisconnectTask implements Runnable {
    final DownloadTask task;

    private final java.util.List workers;

    DisconnectTask(DownloadTask task) {
        this.task = task;
        this.workers = new java.util.ArrayList(task.workers);
    }

    public void run() {
        for (int i = 0; i < workers.size(); ++i) {
            HttpURLConnection connection = ((RangeWorker) workers.get(i)).connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
