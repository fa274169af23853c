/*
 * Callback for a download started by DownloadTaskStarter. Success is ignored, and failure is
 * recorded as a downloadfailed statistic for the host page's game.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.download.JsonCallback;

import org.json.JSONObject;

class DownloadTaskListener implements JsonCallback {
    final DownloadTaskStarter task;

    DownloadTaskListener(DownloadTaskStarter task) {
        this.task = task;
    }

    @Override
    public void onSuccess(JSONObject reponse) {
    }

    @Override
    public void onFailure(JSONObject reponse) {
        // Reported only when the host's stat source a1 starts with sp_; a null statInfo or a null
        // a1 skips the statistic.
        if (task.host.statInfo != null
                && (task.host.statInfo.a1 != null)
                && (task.host.statInfo.a1.startsWith("sp_"))) {
            StatisticsManager.getInstance().addStat("downloadfailed", task.host.statInfo.a1, task.host.gameId, null);
        }
    }
}
