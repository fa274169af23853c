/*
 * Handles the version-warning message box posted by DownloadUtils.checkVersionCompatibility. The
 * first confirmation starts the download again from the original JSON. The second only records a
 * declined-download stat keyed by the game's rank.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.model.pojo.PlaceholderInfo;

import org.json.JSONObject;

final class VersionWarningCallback implements MessageBoxCallback {
    final PlaceholderInfo info;
    final JSONObject object;

    VersionWarningCallback(PlaceholderInfo info, JSONObject object) {
        this.info = info;
        this.object = object;
    }

    @Override
    public void onSecondConfirmed(boolean suppressCheckbox) {
        StatisticsManager.getInstance().addStat("btn_donotdown`bbdhk`" + info.rank + "`");
    }

    @Override
    public void onFirstConfirmed(boolean suppressCheckbox) {
        DownloadHelper.startDownloadWithView(null, object, false);
    }
}
