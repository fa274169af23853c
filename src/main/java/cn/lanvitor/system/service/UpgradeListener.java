/*
 * Receives download progress callbacks for an UpgradeTask and reflects them in the UpgradeService
 * notification. If the server reports no total size, the raw kilobyte count goes to the task
 * through publishDownloadProgress. With a known total, it computes a percentage and rebuilds the
 * notification at most every 500 ms, tracked by the service's startedAt field. It ignores errors
 * and completion; UpgradeTask posts the final state once downloadToFile returns.
 */
package cn.lanvitor.system.service;

import android.view.View;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;

class UpgradeListener implements DownloadListener2 {

    /**
     * Gives access to the task's progress channel and, through task.service, to the shared
     * notification state.
     */
    final UpgradeTask task;

    UpgradeListener(UpgradeTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long downloadSize, long totalSize) {
        // With a total of zero or less no percentage exists, so the count goes out in kilobytes;
        // 2048 bytes yields "2".
        if (totalSize <= 0) {
            task.publishDownloadProgress(String.valueOf(downloadSize / 1024));
            return;
        }
        
        long now = System.currentTimeMillis();
        boolean shouldNotification = false;
        
        // 通知最多每 500 毫秒刷新一次
        if (task.service.startedAt == 0 ||
                (now - task.service.startedAt > 500)) {
            shouldNotification = true;
        }
        
        if (shouldNotification) {
            // Resets the throttle window, so updates arriving within the next 500 ms are dropped.
            task.service.startedAt = now;
            
            task.service.notificationView.progressVisibility = View.VISIBLE;
            task.service.notificationView.networkIconVisibility = View.VISIBLE;
            task.service.notificationView.text2Visibility = View.VISIBLE;
            
            // Long arithmetic keeps 100 times a multi-gigabyte size from overflowing; 750 of 1000
            // bytes gives 75.
            int currentProgress = (int) (100L * downloadSize / totalSize);
            task.service.notificationView.progress = currentProgress;
            task.service.notificationView.text1 = JsonUtils
                    .formatPercent((double) currentProgress);
            task.service.notificationView.text2 = "下载中";
            task.service.notification.contentView = task.service.notificationView
                    .buildRemoteViews();

            // Reuses notification id 0 so each refresh overwrites the previous one.
            NineGameClientApplication.getInstance().getNotificationManager()
                    .notify(0, task.service.notification);
        }
        
    }

    @Override
    public void onError(Exception error) {
        
    }

    @Override
    public void onComplete() {
        
    }

}
