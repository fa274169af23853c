/*
 * Runnable that starts the download of one game. It wraps the game JSON and the stat info into a
 * task object and hands that to DownloadHelper, together with a DownloadTaskListener that reports
 * failures.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadTaskStarter implements Runnable {
    final GameDetailNativePage host; final JSONObject gameInfo; final Object statInfo;

    DownloadTaskStarter(GameDetailNativePage host, JSONObject gameInfo, Object statInfo) {
        this.host = host; this.gameInfo = gameInfo; this.statInfo = statInfo;
    }

    @Override
    public void run() {
        try {
            JSONObject taskList = new JSONObject();

            taskList.put("gameInfo", gameInfo);
            StatReporter.setStatInfo(taskList, statInfo);

            DownloadHelper.startDownloadWithCallback(null, taskList, true, new DownloadTaskListener(this));
        } catch (JSONException ex) {
            host.app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
            Logger.error(ex);
        }
    }
}
