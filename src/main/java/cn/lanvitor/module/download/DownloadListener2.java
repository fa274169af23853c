package cn.lanvitor.module.download;

public interface DownloadListener2 {
    void onStart();

    /**
     * retry is the retry number; timeout is the wait in seconds.
     */
    void onRetryWait(int retry, int timeout);

    void onProgress(long downloaded, long total);

    void onSpeedUpdate(long downloaded, long speed, int threads);

    void onError(long downloaded, Throwable throwable, int code);

    void onComplete();

    void onProgressUpdate(long downloadedBytes, long totalLength, int progress);
}
