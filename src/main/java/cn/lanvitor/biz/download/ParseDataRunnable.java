/*
 * Turns the page response string into download parameters and passes them to
 * DownloadTask.launchDownload. DownloadTask runs it on TaskExecutor once the info request returns.
 */
package cn.lanvitor.biz.download;

import android.text.TextUtils;

import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

class ParseDataRunnable implements Runnable {

    final DownloadTask owner;

    final String responseJson;

    ParseDataRunnable(DownloadTask task, String json) {
        owner = task;
        responseJson = json;
    }

    @Override
    public void run() {
        try {
            JSONObject responseObject = null;
            // A null or "{}" response leaves jsonObject null, so launchDownload is never called.
            if (responseJson != null && !responseJson.equals("{}")) {
                responseObject = new JSONObject(responseJson);
            }
            JSONObject jsonObject = null;
            if (responseObject != null) {
                // The game data comes from the first data_frag entry of the first column_ary
                // entry. A missing array or index throws and is logged at warn level, which skips
                // the launch.
                JSONObject contentData = responseObject
                        .getJSONArray("column_ary")
                        .getJSONObject(0)
                        .getJSONArray("data_frag")
                        .getJSONObject(0);
                jsonObject = GameInfo.buildGameInfo(contentData, true);
            }
            String fromMsgId = NineGameClientApplication.getInstance().getPrefs().getString(
                    "pref_from_msg_id", "");
            // Stat source: a stored pref_from_msg_id wins and is also passed as the last field.
            // Otherwise fromPush chooses between the two fixed codes.
            JSONObject statJson = TextUtils.isEmpty(fromMsgId) ? (owner.fromPush ? StatReporter
                    .buildStatJson("btn_down", "lyq", owner.gameId, "")
                    : StatReporter.buildStatJson(
                    "btn_down", "wl", owner.gameId, ""))
                    : StatReporter.buildStatJson(
                    "btn_down", "zdyy_all_xx", owner.gameId, fromMsgId);
            JSONObject download = AppUtils.buildSharedParams(jsonObject,
                    statJson);
            if (jsonObject != null) {
                owner.launchDownload(download);
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }
}
