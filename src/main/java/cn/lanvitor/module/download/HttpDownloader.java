/*
 * Creates DownloadTasks for URLs and runs each one either on the calling thread or on a lazily
 * built cached thread pool via ConnectTask. Its constructor sets process-wide HTTP properties, so
 * they reach every HttpURLConnection in the process, not just these downloads.
 */
package cn.lanvitor.module.download;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.lanvitor.module.debug.Logger;

public class HttpDownloader {

    private ExecutorService executor;

    public HttpDownloader(String userAgent, int maxConnectionNumber) {

        configureHttp(userAgent, maxConnectionNumber);
    }

    /**
     * 配置http参数
     */
    private void configureHttp(String userAgent, int maxConnectionNumber) {

        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(maxConnectionNumber));

        System.setProperty("http.agent", userAgent);
        // 禁止根据301、302自动跳转
        HttpURLConnection.setFollowRedirects(false);
    }

    /**
     * 开始下载文件。
     *
     * @param url      下载文件的URL
     * @param filePath 下载后文件的存放目录
     * @param listener 下载结果的回调类
     * @param sync     是否在当前线程同步下载
     * @return 下载任务类
     */
    public DownloadTask startDownload(String url, String filePath,
                                      DownloadListener2 listener, boolean sync, boolean useCache,
                                      boolean keepFile) {

        return createTask(url, filePath, listener, sync, useCache, keepFile);
    }

    /**
     * 获取下载任务执行器，首次调用时创建。
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            // In a cached pool, idle threads are reused and a new thread starts whenever none is
            // free, so the pool itself does not cap concurrent downloads.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            // Clearing the field makes the next getExecutor call build a fresh pool; tasks already
            // submitted still finish after shutdown.
            executor = null;
        }
    }

    private DownloadTask createTask(String url, String filePath,
                                    DownloadListener2 listener, boolean sync, boolean useCache,
                                    boolean keepFile) {

        URL urlTmp;
        DownloadTask task = null;

        try {
            urlTmp = new URL(url);
        } catch (MalformedURLException e) {
            urlTmp = null;
            Logger.warn(e);
        }
        if (urlTmp != null) {
            task = new DownloadTask(this, urlTmp, filePath, listener);
            if (sync) {
                // useCache and keepFile are passed by position as start's two flags, on this
                // thread.
                task.start(useCache, keepFile);
            } else {
                getExecutor().execute(new ConnectTask(this, task, useCache, keepFile));
            }
        }

        return task;
    }
}
