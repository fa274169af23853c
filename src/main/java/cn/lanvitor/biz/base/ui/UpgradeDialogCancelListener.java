/*
 * Cancelling the upgrade dialog logs the same "btn_cancel" statistic as its second button but,
 * unlike that button, stores no timestamps in preferences.
 */
package cn.lanvitor.biz.base.ui;

import android.content.DialogInterface;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.InstalledAppsCollector;

class UpgradeDialogCancelListener implements DialogInterface.OnCancelListener {
  final UpgradeChecker owner;

  UpgradeDialogCancelListener(UpgradeChecker owner) {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    StatisticsManager.getInstance().addStat("btn_cancel`zcgxdhk`" + InstalledAppsCollector.getVersionName(owner.context) + "`");
  }
}
