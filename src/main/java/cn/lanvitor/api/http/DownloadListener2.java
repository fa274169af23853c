/*
 * Callback for a download: byte progress, then completion or an error.
 */
package cn.lanvitor.api.http;

public interface DownloadListener2 {
    void onComplete();

    void onError(Exception exception);

    void onProgress(long current, long total);
}
