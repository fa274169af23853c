/*
 * Callback for the report dialog of one game. Confirm shows a loading dialog, records a statistic
 * and sends the report, while cancel only records a statistic; both statistics carry the game id
 * between backticks.
 */
package cn.lanvitor.activity;

import android.os.Build;

import cn.lanvitor.biz.base.ui.DialogCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;

class ReportDialogListener implements DialogCallback {
    final MainActivity activity;
    final String gameId;
    final String gameVersion;
    final String gameName;

    ReportDialogListener(MainActivity mainActivity, String gameId, String gameName, String gameVersion) {
        this.activity = mainActivity;
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameVersion = gameVersion;
    }

    @Override
    public void onConfirm() {
        this.activity.showLoadingDialog("正在提交举报中...");
        StatisticsManager.getInstance().addStat("btn_confirm`xqy_xq_jb`" + this.gameId + "`");
        // reportContent is read from the activity at click time, so it must already be filled in.
        // The device model is URL-encoded, and the remaining arguments are fixed values.
        this.activity.sendReportRequest(this.gameId, this.gameName, this.gameVersion, this.activity.reportContent, JsonUtils.urlEncode(Build.MODEL), "1", "", "", "");
    }

    @Override
    public void onCancel() {
        StatisticsManager.getInstance().addStat("btn_cancel`xqy_xq_jb`" + this.gameId + "`");
    }
}
