package cn.lanvitor.module.download;

import java.net.HttpURLConnection;

/**
 * @Package: cn.lanvitor.module.download
 */
class DisconnectTask implements Runnable {
    final DownloadTask task;

    DisconnectTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * Disconnects each worker's connection away from the caller's thread so that their blocked
     * reads end.
     */
    public void run() {
        for (int i = 0; i < task.workers.size(); ++i) {
            HttpURLConnection connection = ((RangeWorker) task.workers.get(i)).connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
