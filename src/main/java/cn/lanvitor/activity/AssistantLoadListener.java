/*
 * Download callback for a LoadImageTask: progress is ignored and an error is only logged.
 * Completion logs the file name and posts AssistantImageRunnable to the UI thread, the only thread
 * on which views may be touched.
 */
package cn.lanvitor.activity;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

class AssistantLoadListener implements DownloadListener2 {
    final LoadImageTask activity;

    AssistantLoadListener(LoadImageTask loadImageTask) {
        this.activity = loadImageTask;
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onComplete() {
        Logger.info("Assistant#loadImg onComplete " + this.activity.fileName);
        TaskExecutor.runOnUiThread(new AssistantImageRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        Logger.warn("Assistant#loadImg onError:" + e);
    }
}
