/*
 * A background thread that every 3 seconds turns the byte counts workers add through addBytes into
 * a speed and reports progress to the task's listener. Bytes go into up to three 3-second buckets
 * chosen by phase. The report is made under task.lock and only while both this thread and the task
 * are running; nothing is reported while paused or before any byte arrives.
 */
package cn.lanvitor.module.download;

import android.os.SystemClock;
import cn.lanvitor.module.debug.Logger;

/**
 * @Package: cn.lanvitor.module.download
 */
class SpeedUpdater extends Thread {
    final DownloadTask task;
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private long[] samples = new long[3];
    private int phase;

    public SpeedUpdater(DownloadTask task) {
        this.task = task;
        setName(getClass().getSimpleName());
    }

    void pause() {
        paused = true;
    }

    void unpause() {
        paused = false;
    }

    void quit() {
        running = false;
    }

    @Override
    public void run() {
        /*最低的优先级*/
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        int downloadSpeed;
        long d;
        long startMillis = System.currentTimeMillis();
        while (running) {
            try {
                Logger.debug("Download#DownloadProgressAndSpeedUpdater running");
                // Thread.sleep, unlike SystemClock.sleep, ends at the interrupt() of a stop.
                Thread.sleep(3000);
                if (paused || task.downloadedBytes <= 0) {
                    continue;
                }
                long totalSum;
                // From phase 2 on, the three buckets form a sliding 9-second window: sum them,
                // shift left and clear the last. For example, 2,700,000 bytes give 300,000
                // bytes/s.
                if (phase == 2) {
                    synchronized (this) {
                        /*
                         *  调整积累数据
                         */
                        totalSum = 0;
                        for (int i = 0; i < phase - 0; i++) {
                            totalSum += samples[i];
                            samples[i] = samples[i + 1];
                        }
                        totalSum += samples[phase];
                        samples[phase] = 0;
                    }
                    /*因为实际的时间为9秒（3*（1+1+1））因此需要对数据进行纠正*/
                    downloadSpeed = (int) (totalSum * 1000 / (9 * 1000));
                } else {
                    // Before that, the speed is all bytes since the start over the elapsed
                    // milliseconds, and phase picks the bucket: 6,010 ms gives phase 2.
                    totalSum = 0;
                    for (int i = 0; i <= phase; i++) {
                        totalSum += samples[i];
                    }
                    d = System.currentTimeMillis() - startMillis;
                    downloadSpeed = (int) (totalSum * 1000 / d);
                    if (d > 9000) {
                        phase = 2;
                    } else {
                        phase = (int) (d / 3000);
                    }
                }
                try {
                    synchronized (task.lock) {
                        if (running && task.running) {
                            task.listener.onProgressUpdate(task.downloadedBytes, task.totalLength, downloadSpeed);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }
    }

    /**
     * Synchronized with the window shift, so no bytes land in a bucket while it moves; it also
     * adds to the task's total.
     */
    synchronized void addBytes(int bytes) {
        samples[phase] += bytes;
        task.downloadedBytes += bytes;
    }
}
