/*
 * Runs a RangeWorker's request loop on the current thread. Each pass prepares a request and
 * follows 301 or 302 redirects by way of an IP-based URL. On a 206 it hands the response to the
 * worker and stops. Other statuses and exceptions go through scheduleRetry, which waits with
 * growing timeouts for up to five attempts. When retries run out, the error is reported to the
 * owning download task. The worker's output is closed on each exit except the early return for a
 * stopped worker and the one for an already complete download.
 */
package cn.lanvitor.module.download;

import android.os.SystemClock;

import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.UcdnsHelper;
import cn.lanvitor.lib.json.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class RetryTask implements Runnable {
    /**
     * task is the worker; task.task is the download it belongs to, which holds the URLs, the
     * listener, the paused flag and error reporting.
     */
    final RangeWorker task;
    final boolean resumable, expectPartial;

    RetryTask(RangeWorker task, boolean resumable, boolean expectPartial) {
        this.task = task;
        this.resumable = resumable;
        this.expectPartial = expectPartial;
    }

    @Override
    public void run() {
        // The loop ends by return, or by break after handling or reporting. A redirect, or a retry
        // that scheduleRetry allows, goes round again.
        while (true) {
            try {
                if (task.isStopped()) {
                    return;
                }
                Logger.debug("Download#DT download retry: %d, url: %s",
                        task.attempts, task.task.activeUrl.toString());
                // false means there is nothing left to fetch: the total is copied from indexBuffer
                // position 1 and the download is finished as successful.
                if (!task.prepareRequest(resumable)) {
                    task.task.totalLength = task.task.indexBuffer.get(1);
                    task.task.downloadedBytes = task.task.totalLength;
                    task.task.finish(true);
                    return;
                }
                task.responseCode = task.connection.getResponseCode();
                // A redirect uses no attempt: the Location header becomes the new source and an
                // IP-based active URL, and the request is sent again at once.
                if (task.responseCode == HttpURLConnection.HTTP_MOVED_TEMP || task.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    task.task.sourceUrl = new URL(task.connection.getHeaderField("Location"));
                    task.task.activeUrl = UcdnsHelper.toIpUrl(task.task.sourceUrl);
                    Logger.debug("Download#DT redirecting to: " + task.task.activeUrl.toString());
                } else {
                    Logger.debug("Download#DT status: %d, expect_partial_content: %b",
                            task.responseCode, task.multiSegment);
                    if (task.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        Logger.debug("Download#DT thread: %s, url: %s",
                                Thread.currentThread().getName(), task.task.activeUrl.toString());
                        handleResponse();
                        break;
                    }
                    // A multi-segment worker needs a 206. Any other status resets the active URL
                    // from the source and throws into the catch below, where it is retried.
                    if (task.multiSegment) {
                        task.task.activeUrl = UcdnsHelper.toIpUrl(task.task.sourceUrl);
                        throw new WrongStatusCodeException();
                    }
                    // A 200 whose content length can't be fetched retries on an IP URL and ends as
                    // NotPartialException. Any other status, including a 200 whose length was
                    // fetched, retries and ends as WrongStatusCodeException.
                    if (task.responseCode == HttpURLConnection.HTTP_OK && !task.fetchContentLength()) {
                        task.task.activeUrl = UcdnsHelper.toIpUrl(task.task.sourceUrl);
                        if (!scheduleRetry()) {
                            task.task.reportError(task, new NotPartialException());
                            break;
                        }
                    } else if (!scheduleRetry()) {
                        task.task.reportError(task, new WrongStatusCodeException());
                        break;
                    }
                }
            } catch (ClientErrorException e ) {
                task.task.reportError(task, e);
                break;
            } catch (Throwable throwable) {
                Logger.warn(throwable);
                if (throwable instanceof IOException) {
                    String msg = throwable.getMessage();
                    if (msg != null) {
                        String msg_lower_case = msg.toLowerCase();
                        // A write that fails for lack of space is reported at once instead of
                        // retried.
                        if (msg_lower_case.contains("enospc") || msg_lower_case.contains("no space")) {
                            task.task.reportError(task, throwable);
                            Logger.debug("Host# no space");
                            break;
                        }
                    }
                }
                // After a wrong status, the worker switches to multi-segment mode, so the next
                // non-206 response throws straight away.
                if (throwable instanceof WrongStatusCodeException) {
                    task.multiSegment = true;
                }
                // A paused download ends the loop without reporting an error.
                if (!task.task.paused) {
                    if (!scheduleRetry()) {
                        // When retries run out, a wrong status is reported as it is, and any other
                        // failure is wrapped in MaxRetryException.
                        if (throwable instanceof WrongStatusCodeException){
                            Logger.debug("Host# WrongStatusCodeException");
                            task.task.reportError(task, throwable);
                        }else {
                            Throwable reason = new MaxRetryException(throwable);
                            Logger.debug("Host# reachMaxRetryException");
                            task.task.reportError(task, reason);
                        }

                        break;
                    }
                } else {
                    Logger.debug("Host# mAborted");
                    break;
                }
            }
        }
        Logger.debug("Download#delete FD: %b, %s", task.output != null, Thread.currentThread().getName());
        // close FD
        JsonUtils.closeQuietly(task.output);
    }

    /**
     * While attempts is still 1 and the URL is the original host's, a resolved IP is swapped in
     * when one is found. The speed is reset on every call. After the increment, attempt 1 waits 5
     * s, attempt 2 waits 10 s, and attempts 3 to 5 wait 15 s (the cap). A call that takes attempts
     * to 6 returns false at once, as does a stop during the wait.
     */
    private boolean scheduleRetry() {
        if (task.attempts == 1 && task.task.activeUrl.equals(task.task.sourceUrl)) {
            String ip = UcdnsHelper.resolveIp(task.task.activeUrl.getHost());
            if (ip != null) {
                task.task.activeUrl = UcdnsHelper.toIpUrlWithIp(task.task.activeUrl, ip);
            }
        }
        if (task.task.listener != null)
            task.task.listener.onResetSpeed();
        task.attempts++;
        if (task.attempts <= 5) {
            task.timeout = task.attempts * 5000;
            task.timeout = Math.min(15000, task.timeout);
            // The first wait is not announced. onRetry gets the retry number and the wait in
            // seconds.
            if (task.attempts > 1 && task.task.listener != null) {
                task.task.listener.onRetry(task.attempts - 1, task.timeout / 1000);
            }
            SystemClock.sleep(task.timeout);
            if (task.isStopped()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the status again. A 200 downloads the whole body. A 206 makes the worker parse headers
     * only when partial content is expected and the headers are not ready yet. A 4xx throws
     * ClientErrorException, which is never retried. Anything else throws IOException, which is
     * retried.
     */
    private void handleResponse() throws IOException {
        task.responseCode = task.connection.getResponseCode();
        if (task.responseCode == HttpURLConnection.HTTP_OK) {
            task.downloadWhole();
        } else if (task.responseCode == HttpURLConnection.HTTP_PARTIAL) {
            task.handleResponse(expectPartial && !task.headerReady);
        } else if (task.responseCode >= 400 && task.responseCode < 500) {
            Logger.info("Download#unexpected status code, URL: " + task.task.activeUrl.toString());
            throw new ClientErrorException(task.task);
        } else {
            throw new IOException(task.responseCode + " " + task.connection.getResponseMessage());
        }
    }
}
