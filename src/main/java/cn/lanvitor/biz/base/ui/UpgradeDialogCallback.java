/*
 * Button handlers for the upgrade dialog: the first starts the background download of the URL held
 * in the dialog's tag, and the second records when the user turned the upgrade down and logs a
 * cancel statistic.
 */
package cn.lanvitor.biz.base.ui;

import android.content.SharedPreferences;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.InstalledAppsCollector;

class UpgradeDialogCallback implements UpgradeDialogListener {
  final UpgradeChecker owner;

  UpgradeDialogCallback(UpgradeChecker owner) {
    this.owner = owner;
  }

  @Override
  public void onButton1Result(boolean cancelUpdate) {
    // Nothing happens when the tag is null, so showUpgradeDialog must have filled the dialog
    // first.
    if (owner.upgradeDialog.getTag() != null) {
      String url = (String) owner.upgradeDialog.getTag();
      owner.startUpgradeService(url);
    }
  }

  @Override
  public void onButton2Result(boolean cancelUpdate) {
    // Each timestamp comes from its own currentTimeMillis call, and each put is committed
    // separately through the same editor.
    SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
    editor.putLong("pref_last_reject_upgrade_timestamp",
        System.currentTimeMillis()).commit();
    editor.putLong("pref_last_check_version_timestamp",
        System.currentTimeMillis()).commit();
    StatisticsManager.getInstance().addStat(
        "btn_cancel`zcgxdhk`"
            + InstalledAppsCollector.getVersionName(owner.context) + "`");
  }
}
