/*
 * Callback contract for a download's lifecycle: preparation, file length, retries, speed resets,
 * progress with speed in KB per second, completion and errors.
 */
package cn.lanvitor.module.download;

public interface DownloadListener2 {
    void onPrepare();

    void onReceiveFileLength(long downloadedBytes, long fileLength);

    void onRetry(int retry, int timeout);

    void onResetSpeed();

    void onError(long downloaded, Throwable throwable, int code);

    void onComplete(long downloadedBytes, long fileLength, int kbPerSecond);

    void onProgressUpdate(long downloadedBytes, long totalLength, int kbPerSecond);
}
