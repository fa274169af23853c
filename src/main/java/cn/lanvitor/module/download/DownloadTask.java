/*
 * Coordinates one resumable, multi-range HTTP download and keeps its progress in a 72-byte
 * memory-mapped side file named after the target plus ".cfg". start opens that file, recomputes
 * how far ranges have been handed out, and launches the first RangeWorker; that worker's first
 * response sets up the segments and spawns the rest. Workers claim 300 KiB chunks through
 * allocateChunk and record their progress in the per-segment slots. A stop marks the current run's
 * entry in workerFlags so every worker of that run winds down, then releases the mapping and
 * disconnects; startAsync later queues a ResumeTask that calls start again.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.UcdnsHelper;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    HttpDownloader executor;

    URL sourceUrl;

    URL activeUrl;

    String filePath;

    DownloadListener2 listener;

    /*Content Length*/
    long totalLength = -1;

    /*Including all segments*/
    long completedBytes;

    /*What we've downloaded up till now*/
    long downloadedBytes;

    private File cacheFile;

    private FileChannel channel;

    /**
     * Bytes 0-7 of the side file, the same bytes as long slot 0 of indexBuffer: bytes 0 and 1 hold
     * the elapsed download seconds as an unsigned 16-bit big-endian value, and byte 7 holds the
     * segment count.
     */
    private ByteBuffer headerBuffer;

    /**
     * Nine longs over the side file: slot 1 is the total length, slot 2 the end of the ranges
     * handed out so far, and slots 3-4, 5-6 and 7-8 the start and end of segments 0, 1 and 2. A
     * segment's start moves forward as bytes are written, so start equal to end means it has
     * nothing left.
     */
    LongBuffer indexBuffer;

    /**
     * Workers of the current run; cleared on pause and by startAsync.
     */
    List workers = new ArrayList(0);

    /**
     * One stop flag per run, indexed by workerIndex. Every worker of a run shares that index, so
     * setting one entry stops them all; entries are only added, so an older run's workers keep
     * reading their own true flag.
     */
    List workerFlags = new ArrayList(1);

    /**
     * Index of the latest run's flag; starting at -1 makes the first start use entry 0.
     */
    private volatile int workerIndex = -1;

    boolean running;

    boolean paused = false;

    private long startMillis;

    SpeedUpdater speedUpdater;

    /** Also held by SpeedUpdater around its report, so no report follows a pause or finish. */
    final Object lock = new Object();

    private boolean finished;

    /**
     * Set by startAsync until the queued start runs. A stop arriving in that gap sets
     * restartPending instead of pausing; start then clears both flags and returns without
     * launching a worker, so the stop cancels the pending resume.
     */
    private boolean stopPending = false;

    private boolean restartPending = false;

    /**
     * Constructor of a task
     */
    public DownloadTask(HttpDownloader executor, URL sourceUrl, String filePath, DownloadListener2 listener) {
        this.executor = executor;
        this.sourceUrl = sourceUrl;
        this.activeUrl = UcdnsHelper.toIpUrl(sourceUrl);
        this.filePath = filePath;
        this.listener = listener;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public void start(boolean start, boolean reserve) {
        synchronized (lock) {
            RangeWorker worker = null;
            if (this.restartPending) {
                this.restartPending = false;
                this.stopPending = false;
                return;
            }
            try {
                if (this.listener != null) {
                    this.listener.onPrepare();
                }

                /*New an temp file*/
                if (start) {
                    // Only when start is true is the side file opened and the allocated end
                    // recomputed; otherwise the buffers and counters already set are used.
                    openFiles();
                    recalcCompleted();
                }

                // Counting restarts from the allocated end; on resume the first worker's
                // prepareSegments lowers it by the bytes still missing inside segments.
                this.downloadedBytes = this.completedBytes;

                // A fresh false flag for this run; the first worker begins at segment 0 and spawns
                // the others once the length is known.
                this.workerFlags.add(++this.workerIndex, false);
                worker = new RangeWorker(this, 0, this.workerIndex);
                this.workers.add(worker);
                worker.start(true, start);

                /* DownloadProgressAndSpeedUpdater */
                this.startMillis = System.currentTimeMillis();
                // The speed updater is created only when reserve is true, and it is run only when
                // a listener exists, since its reports go to the listener.
                if (reserve) {
                    this.speedUpdater = new SpeedUpdater(this);
                    if (this.listener != null) {
                        this.speedUpdater.start();
                    }
                }
                this.stopPending = false;
                this.running = true;
            } catch (Exception e) {
                Logger.error(e);
                // worker is still null if the failure came before it was created; reportError then
                // reports with status 0 and stops nothing.
                reportError(worker, e);
            }
        }
    }

    private void openFiles() throws IOException {
        // Opening with "rw" creates the side file if it is missing, and mapping 72 bytes grows a
        // shorter file to that size.
        cacheFile = new File(filePath + ".cfg");
        RandomAccessFile aFile = new RandomAccessFile(cacheFile, "rw");
        channel = aFile.getChannel();
        /*header, total length, allocated end, then start/end pairs of three segments*/
        indexBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 72).asLongBuffer();
        headerBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 8);
    }

    /**
     * Sets completedBytes to the largest segment end and corrects slot 2 to match. For example,
     * ends of 307,200, 614,400 and 921,600 with slot 2 at 1,000,000 give 921,600, so ranges past
     * the last recorded end are handed out again. When slot 2 is 0 or below, nothing was allocated
     * and the count starts at 0.
     */
    private void recalcCompleted() {
        long completedSize = 0, segmentTotal = indexBuffer.get(2);
        if (segmentTotal > 0) {
            int segmentCount = headerBuffer.get(7) & 0xff;
            for (int i = 0; i < segmentCount; i++) {
                long end = getSegmentEnd(i);
                if (completedSize < end) {
                    completedSize = end;
                }
            }
            if (completedSize != segmentTotal) {
                indexBuffer.put(2, completedSize);
            }
        }
        this.completedBytes = completedSize;
    }

    /**
     * Ends the download once all bytes are counted. Unless forced, it needs downloadedBytes equal
     * to totalLength and no earlier finish; even a forced call returns when the total or the
     * downloaded count is 0. It is synchronized on the task object, like allocateChunk, so two
     * unforced calls from workers reaching the end together report completion once.
     */
    synchronized void finish(boolean force) {
        if (!force && (finished || downloadedBytes != totalLength)
                || totalLength == 0 || downloadedBytes == 0)
            return;

        pauseDownload();
        finished = true;
        running = false;
        if (listener != null) {
            try {
                // pauseDownload has already zeroed startMillis, so no span is added twice. Closing
                // the channel does not unmap the header buffer, and clear() only resets its
                // position, so readShort still returns the stored seconds.
                accumulateElapsed();
                listener.onProgressUpdate(downloadedBytes, totalLength, 0);
                listener.onComplete(downloadedBytes, totalLength, readShort());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }


    public void stop() {
        pauseDownload();
    }

    private void pauseDownload() {
        synchronized (lock) {
            if (this.stopPending) {
                this.restartPending = true;
                return;
            }

            if (running) {
                running = false;

                accumulateElapsed();

                // Takes the workers before releaseResources clears the list.
                DisconnectTask disconnect = new DisconnectTask(this);
                releaseResources();

                // The flag is set under the workerFlags monitor that addProgress holds, so no
                // segment start is written after the flag turns true.
                synchronized (workerFlags) {
                    this.workerFlags.set(workerIndex, true);
                }
                paused = true;

                // Disconnecting is handed to TaskExecutor so it happens outside this lock. Workers
                // blocked in a read then fail, and reportError ignores them because their flag is
                // already set.
                TaskExecutor.execute(disconnect);
                JsonUtils.closeQuietly(channel);
            }
        }
    }

    /**
     * Adds the whole seconds since startMillis to the stored 16-bit total; for example, 125,400 ms
     * with 40 stored gives 165. Zeroing startMillis keeps a second call from counting the same
     * span again. writeShort keeps only the low 16 bits, so totals wrap past 65,535.
     */
    private void accumulateElapsed() {
        if (startMillis > 0) {
            int duration = (int) ((System.currentTimeMillis() - startMillis) / 1000);
            if (duration > 0) {
                writeShort(duration + readShort());
            }
            startMillis = 0;
        }
    }

    private void releaseResources() {
        if (this.speedUpdater != null) {
            // quit comes before interrupt: the interrupt ends the updater's sleep, and its loop
            // then sees running false and exits.
            this.speedUpdater.quit();
            this.speedUpdater.interrupt();
            this.speedUpdater = null;
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
        if (indexBuffer != null) {
            indexBuffer.clear();
        }
        if (headerBuffer != null) {
            headerBuffer.clear();
        }
        this.workers.clear();
    }

    public void startAsync(boolean flag) {
        synchronized (lock) {
            if (running) {
                return;
            }
            paused = false;
            stopPending = true;
            workers.clear();
            // The resumed run uses the source URL, not the IP form the constructor chose.
            activeUrl = sourceUrl;
            executor.getExecutor().execute(new ResumeTask(this, flag));
        }
    }

    @SuppressWarnings("unchecked")
    void reportError(RangeWorker worker, Throwable throwable) {
        // Errors from a stopped run are ignored, such as the IOException a worker gets when
        // DisconnectTask closes its connection.
        if (worker != null && worker.isStopped())
            return;

        if (worker != null) {
            // A worker failure stops the whole task; a null worker means start itself failed, and
            // nothing is stopped.
            stop();
        }
        if (listener != null && !finished) {
            if (worker != null) {
                listener.onError(downloadedBytes, throwable, worker.getStatusCode());
            } else {
                listener.onError(downloadedBytes, throwable, 0);
            }
        }
    }

    void setSegmentCount(int count) {
        headerBuffer.put(7, (byte) count);
    }

    /**
     * One 32 KiB read buffer per thread, reused by every worker that runs on that thread.
     */
    private static ThreadLocal<byte[]> threadBuffers = new ThreadLocal<byte[]>();

    static byte[] getThreadBuffer() {
        byte[] buf = threadBuffers.get();
        if (buf == null) {
            buf = new byte[32768];
            threadBuffers.set(buf);
        }
        return buf;
    }

    /**
     * Hands segment index the next range [completedBytes, completedBytes + min(remaining, 300
     * KiB)) and persists the new end in slot 2; returns false once everything is handed out. For
     * example, a total of 1,000,000 with 921,600 handed out gives [921,600, 1,000,000), and the
     * next call returns false.
     */
    synchronized boolean allocateChunk(int index) {
        if (completedBytes >= totalLength)
            return false;

        int chunk = (int) Math.min(totalLength - completedBytes, 300 * 1024);

        int t = index * 2 + 3;
        indexBuffer.put(t, completedBytes);
        indexBuffer.put(t + 1, completedBytes + chunk);

        completedBytes += chunk;
        indexBuffer.put(2, completedBytes);
        return true;
    }

    private void writeShort(int time) {
        headerBuffer.put(0, (byte) (time >> 8));
        headerBuffer.put(1, (byte) time);
    }

    /**
     * Reads bytes 0 and 1 as an unsigned big-endian value from 0 to 65,535.
     */
    private int readShort() {
        int high = (headerBuffer.get(0) << 8) & 0xff00;
        int low = headerBuffer.get(1) & 0xff;
        return high | low;
    }

    public int getSegmentCount() {
        return headerBuffer.get(7) & 0xff;
    }

    void setSegmentStart(int index, long value) {
        indexBuffer.put(index * 2 + 3, value);
    }

    void setSegmentEnd(int index, long value) {
        indexBuffer.put(index * 2 + 3 + 1, value);
    }

    long getSegmentStart(int index) {
        return indexBuffer.get(index * 2 + 3);
    }

    long getSegmentEnd(int index) {
        return indexBuffer.get(index * 2 + 3 + 1);
    }
}
