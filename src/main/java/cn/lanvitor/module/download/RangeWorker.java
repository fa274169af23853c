/*
 * Downloads one segment of a DownloadTask over HTTP Range requests and writes the bytes at their
 * file offsets. start queues a RetryTask on the downloader's executor unless the worker's run is
 * already stopped. prepareRequest turns the segment's mapped start and end into a Range request,
 * claiming a new chunk or moving on to the next segment when the current one is drained. For the
 * first request, handleResponse learns the total length, lays out or reloads the segments and
 * spawns sibling workers; transfer then copies the body, keeps requesting chunks until none are
 * left, and asks the task to finish.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.UcdnsHelper;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * @Package: cn.lanvitor.module.download
 */
class RangeWorker {
    final DownloadTask task;
    /**
     * Index into task.workerFlags, shared by every worker of one run; isStopped reads it.
     */
    private int flagIndex;
    HttpURLConnection connection;
    int responseCode;
    private int segmentIndex;
    /**
     * Next file offset to write; endPosition is the exclusive end of the current range.
     */
    private long position;
    private long endPosition;
    RandomAccessFile output;
    int timeout;
    int attempts;
    boolean multiSegment;
    boolean headerReady;

    RangeWorker(DownloadTask task, int segmentIndex, int flagIndex) {
        this.task = task;
        this.timeout = 5000;
        this.segmentIndex = segmentIndex;
        this.flagIndex = flagIndex;
        this.multiSegment = task.getSegmentCount() > 1;
    }

    public boolean isStopped() {
        return (boolean) task.workerFlags.get(flagIndex);
    }

    final void start(boolean flag, boolean reserve) {
        if (isStopped()) {
            return;
        }

        task.executor.getExecutor().execute(new RetryTask(this, reserve, flag));
    }

    boolean prepareRequest(boolean flag) throws IOException {
        if (flag) {
            this.position = task.getSegmentStart(this.segmentIndex);
            endPosition = task.getSegmentEnd(segmentIndex);

            // A start past the end is backed off by one chunk and clamped at 0; for example, an
            // end of 100,000 gives a start of 0.
            if (position > endPosition) {
                position = endPosition - 300 * 1024;
                if (position < 0) {
                    position = 0;
                }
            }

            // An end of 0 means nothing is allocated yet, so the first request asks for 100 KiB
            // (bytes=0-102399), enough to read the total from Content-Range.
            if (endPosition == 0) {
                endPosition = 100 * 1024;
            } else if (position == endPosition) {
                if (!task.allocateChunk(segmentIndex)) {
                    segmentIndex++;
                    if (segmentIndex >= task.getSegmentCount()) {
                        return false;
                    }
                    return prepareRequest(true);
                }
                position = task.getSegmentStart(segmentIndex);
                endPosition = task.getSegmentEnd(segmentIndex);
            }

            /*把线程与本文件形成一个通道*/
            if (this.output == null) {
                output = new RandomAccessFile(this.task.filePath, "rw");
            }
            // The output pointer is placed at the range start, so the bytes transfer writes land
            // at their own offsets.
            output.seek(this.position);
            connection = (HttpURLConnection) this.task.activeUrl.openConnection();
            // HTTP ranges are inclusive, hence end - 1: position 307,200 with end 614,400 sends
            // bytes=307200-614399.
            connection.addRequestProperty("Range", "bytes=" + position + "-" + (endPosition - 1));
        } else {
            connection = (HttpURLConnection) this.task.activeUrl.openConnection();
        }
        Logger.debug("UCDNSHelper# request add Host " + task.sourceUrl.getHost());
        // When the URL names an IP address, the original host name is sent so the server can pick
        // the site.
        if (UcdnsHelper.isIpAddress(task.activeUrl.getHost())) {
            connection.setRequestProperty("Host", task.sourceUrl.getHost());
        }
        // identity keeps the body uncompressed, so byte counts match file offsets.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("GET");

        return true;
    }

    void handleResponse(boolean flag) throws IOException {
        if (flag) {
            this.multiSegment = true;

            // A Content-Range such as "bytes 0-102399/1000000" yields 1,000,000; a missing or
            // unparsable header is logged and leaves totalLength unchanged.
            parseContentLength();
            // With no positive length, downloadWhole writes the body whole and no segments are
            // used.
            if (task.totalLength <= 0) {
                /*下载完成后，直接退出*/
                downloadWhole();
                return;
            }
            int numThreads = prepareSegments();
            if (this.task.listener != null) {
                task.listener.onReceiveFileLength(task.downloadedBytes, task.totalLength);
            }
            spawnSiblings(numThreads);
        }

        // The body is read only if no stop came in while the segments were being set up.
        if (!isStopped()) transfer();
    }

    private void parseContentLength() {
        try {
            String header = connection.getHeaderField("Content-Range");
            task.totalLength = Long.parseLong(header.substring(header.lastIndexOf('/') + 1));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private int prepareSegments() {
        int numThreads;
        long l;
        long totalLength = task.indexBuffer.get(1);
        numThreads = task.getSegmentCount();
        // A new layout is made when no segment count is stored or the stored total differs from
        // the server's; otherwise the stored layout is resumed.
        if (numThreads == 0 || totalLength != 0 && totalLength != task.totalLength) {
            numThreads = 3;
            // Up to three segments, fewer while each share would be under 100 KiB: 250,000 bytes
            // give 2 (125,000 each), and 150,000 bytes give 1.
            while (numThreads > 1
                    && (task.totalLength / numThreads) < 100 * 1024) {
                numThreads--;
            }
            // A file shorter than the first 100 KiB request ends segment 0 at the file length, for
            // example 50,000.
            if (endPosition > task.totalLength) {
                endPosition = task.totalLength;
            }
            task.setSegmentEnd(segmentIndex, endPosition);

            // Everything up to this worker's range end counts as handed out; slots 1 and 2 and the
            // count are stored for later resumes.
            task.completedBytes = endPosition;
            task.indexBuffer.put(2, task.completedBytes);
            task.indexBuffer.put(1, task.totalLength);
            task.setSegmentCount(numThreads);

        } else {
            // On resume, downloadedBytes is the allocated end minus what is still missing in this
            // and later segments: 921,600 allocated with 107,200 and 121,600 missing gives
            // 692,800.
            task.completedBytes = task.indexBuffer.get(2);
            task.downloadedBytes = task.completedBytes;
            for (int j = segmentIndex; j < numThreads; ++j) {
                l = task.getSegmentEnd(j) - task.getSegmentStart(j);
                task.downloadedBytes -= l;
            }
        }
        headerReady = true;
        return numThreads;
    }

    private void spawnSiblings(int numThreads) {
        // Starts a worker for each later segment that still has bytes or can get a chunk. A
        // closed segment is skipped, not the end: on resume a later one may still hold an open
        // range (e.g. segment 1 done, segment 2 stopped inside the last chunk).
        for (int i = segmentIndex + 1; i < numThreads; ++i) {
            long start = task.getSegmentStart(i);
            long end = task.getSegmentEnd(i);
            if (start >= end) {
                if (start != end || !task.allocateChunk(i)) continue;
            }
            // Siblings share this worker's flag index, so one stop ends them all.
            RangeWorker worker = new RangeWorker(task, i, flagIndex);
            task.workers.add(worker);
            worker.start(false, true);
        }
    }

    private void transfer() throws IOException {
        InputStream input = null;
        int r, p;
        byte[] buf;

        attempts = 0;
        timeout = 5000;
        // Requires task.speedUpdater to be set, which start does only when reserve is true.
        task.speedUpdater.unpause();
        buf = DownloadTask.getThreadBuffer();
        while (true) {
            p = 0;
            try {
                checkResponse();
                input = connection.getInputStream();
                if (output == null) {
                    output = new RandomAccessFile(task.filePath, "rw");
                }
                r = 1;
                // Reads fill the 32 KiB buffer before each write, so the file and progress advance
                // in full-buffer steps; at end of stream (-1) whatever is left is written.
                while (r > 0) {
                    r = input.read(buf, p, buf.length - p);
                    if (r > 0) {
                        p += r;
                        if (p < buf.length) {
                            continue;
                        }
                    }
                    output.write(buf, 0, p);
                    addProgress(p);
                    if (task.speedUpdater != null) {
                        task.speedUpdater.addBytes(p);
                    }
                    p = 0;
                    // A stop is checked after each write, so at most one more buffer is written
                    // after the flag is set.
                    if (isStopped()) break;
                }
            } catch (Exception e) {
                // A partial buffer read before a failure is still written and counted; p is then
                // zeroed so finally does not write it again.
                if (p > 0) {
                    output.write(buf, 0, p);
                    addProgress(p);
                    if (task.speedUpdater != null) {
                        task.speedUpdater.addBytes(p);
                    }
                }
                p = 0;
                throw e;
            } finally {
                if (p > 0) {
                    output.write(buf, 0, p);
                    addProgress(p);
                    if (task.speedUpdater != null) {
                        task.speedUpdater.addBytes(p);
                    }
                }
                // output is closed and nulled each round, so the next prepareRequest opens the
                // file again and seeks.
                JsonUtils.closeQuietly(output);
                output = null;
                JsonUtils.closeQuietly((Closeable) input);
                connection.disconnect();
            }

            /*segment finished and nothing left to allocate*/
            // A stopped run takes no new chunk (it would land in the .cfg after the stop).
            boolean done = !isStopped() && position >= endPosition && !task.allocateChunk(segmentIndex);
            // If the range ended short (position below end), prepareRequest re-requests the
            // remainder; otherwise it picks up the chunk allocateChunk just stored.
            if (!done && !isStopped()) {
                prepareRequest(true);
                continue;
            }
            // finish(false) completes only when downloadedBytes reaches totalLength, so while
            // other segments are still running the call does nothing.
            if (done) task.finish(false);
            return;
        }
    }

    /**
     * Only 206 Partial Content is accepted; a 200 full response to a Range request raises
     * WrongStatusCodeException, and the code is kept for reportError.
     */
    private void checkResponse() throws IOException {
        long start = System.currentTimeMillis();
        Logger.debug("Download#DT HTTP REQUEST starts"+ Thread.currentThread().getName());
        if (connection != null) {
            responseCode = connection.getResponseCode();
            if (responseCode != 206) {
                Logger.debug("Download#checkStatusCodeForPartialContent: %s, wrong status code: %d", Thread.currentThread().getName(), responseCode);
                throw new WrongStatusCodeException();
            }
        }
        Logger.debug("Download#DT HTTP REQUEST ends: %d, %s", (System.currentTimeMillis() - start), Thread.currentThread().getName());
    }

    @SuppressWarnings("unchecked")
    private void addProgress(int p) {
        // The advanced start is stored in the mapped file, so a resume continues from here. Not
        // once stopped (checked under the monitor the stop flag is set with): a resumed run may
        // already have read the .cfg, and the bytes are fetched again instead.
        position += p;
        synchronized (task.workerFlags) {
            if (!isStopped()) task.setSegmentStart(segmentIndex, position);
        }
    }

    /**
     * Used when no total length is known: it truncates the target, writes the body from offset 0,
     * and counts bytes only through the speed updater, never in the segment slots.
     */
    @SuppressWarnings("unchecked")
    final void downloadWhole() throws IOException {
        InputStream input = null;
        FileOutputStream output = null;
        byte[] buf;

        attempts = 0;
        timeout = 5000;

        task.speedUpdater.unpause();
        if (task.listener != null) {
            task.listener.onReceiveFileLength(0, task.totalLength);
        }
        task.downloadedBytes = 0;
        output = new FileOutputStream(this.task.filePath);

        buf = DownloadTask.getThreadBuffer();

        int r = 1, p = 0;

        try {
            input = connection.getInputStream();
            while (r > 0) {
                r = input.read(buf, p, buf.length - p);
                if (r > 0) {
                    p += r;
                    if (p < buf.length) {
                        continue;
                    }
                }

                output.write(buf, 0, p);
                if (task.speedUpdater != null) {
                    task.speedUpdater.addBytes(p);
                }
                p = 0;

                if (isStopped()) {
                    break;
                }
            }
            // Forced because the total is unknown; finish still returns without reporting if
            // totalLength is 0 or no bytes arrived.
            if (!isStopped()) task.finish(true);
        } catch (Exception e) {
            if (p > 0) {
                output.write(buf, 0, p);
                if (task.speedUpdater != null) {
                    task.speedUpdater.addBytes(p);
                }
            }
            p = 0;
            throw e;
        } finally {
            if (p > 0) {
                output.write(buf, 0, p);
                if (task.speedUpdater != null) {
                    task.speedUpdater.addBytes(p);
                }
            }
            JsonUtils.closeQuietly((Closeable) input);
            JsonUtils.closeQuietly(output);
            connection.disconnect();
        }
    }

    /**
     * getContentLength gives -1 when the header is absent, so this is true only for a positive
     * length.
     */
    final boolean fetchContentLength() {
        task.totalLength = connection.getContentLength();
        return task.totalLength > 0;
    }

    public int getStatusCode() {
        return responseCode;
    }
}
