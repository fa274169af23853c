/*
 * Handles the two buttons of the self-upgrade dialog, each logging a statistic keyed by the
 * version name. Button 1 starts the upgrade service with the url, and button 2 stores the time of
 * the rejection.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.stat.StatisticsManager;

class UpgradeDialogListener implements cn.lanvitor.biz.base.ui.UpgradeDialogListener {
    final MainActivity activity;
    final String code;
    final String url;

    UpgradeDialogListener(MainActivity mainActivity, String versionName, String upgradeUrl) {
        this.activity = mainActivity;
        this.code = versionName;
        this.url = upgradeUrl;
    }

    @Override
    public void onButton1Result(boolean isPositive) {
        StatisticsManager.getInstance().addStat("btn_selfupgrade`zcgxdhk`" + this.code + "`");
        this.activity.startUpgradeService(this.url);
    }

    @Override
    public void onButton2Result(boolean isPositive) {
        StatisticsManager.getInstance().addStat("btn_cancel`zcgxdhk`" + this.code + "`");
        // commit() writes synchronously, and the stored value is milliseconds since the epoch;
        // isPositive is not consulted by either button.
        this.activity.app.getPrefs().edit().putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis()).commit();
    }
}
