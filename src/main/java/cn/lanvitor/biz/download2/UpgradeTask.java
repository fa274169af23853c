/*
 * Background job behind each upgrade. It builds the download request from the item's stored
 * upgrade JSON, starts the download, logs a statistic and posts UpgradeDoneTask to update the row
 * on the UI thread. The holder and button are null when the row was off screen during upgradeAll.
 */
package cn.lanvitor.biz.download2;

import android.text.TextUtils;
import android.widget.Button;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;

class UpgradeTask
  implements Runnable
{
  final MyGamesUpgradePage page;
  final UpgradeItem item;
  final boolean showBusy;
  final UpgradeViewHolder holder;
  final Button button;

  UpgradeTask(MyGamesUpgradePage upgradePage, UpgradeItem upgradeItem, boolean shouldShowBusy, UpgradeViewHolder viewHolder, Button upgradeButton)
  {
    this.page = upgradePage;
    this.item = upgradeItem;
    this.showBusy = shouldShowBusy;
    this.holder = viewHolder;
    this.button = upgradeButton;
  }

  @Override
  public void run()
  {
    String gameName = this.item.installedInfo.appName;
    // Falls back to the label from the package manager when the stored app name is null or empty.
    if (TextUtils.isEmpty(gameName))
      gameName = this.item.installedInfo.getAppLabel(this.page.packageManager, null);
    DownloadHelper.startDownload(this.page.buildGameInfoJson(this.item.installedInfo.pkgInfo.json, this.item.installedInfo.packageName, gameName), this.showBusy);
    // The notification-upgrade preference decides which statistic key is logged. The notify id
    // read here defaults to 0.
    if (this.page.app.getPrefs().getBoolean("pref_key_from_notifictions_upgrade", false))
    {
      int notifyId = this.page.app.getPrefs().getInt("pref_key_from_notifictions_id", 0);
      StatisticsManager.getInstance().addStat("btn_upgrade`wdyx_kgxyx_xx`" + this.item.installedInfo.gameId + "`" + notifyId);
      Logger.debug("MyGame#MyGamesUpgradePage upgrade#notifyId:%d , gameId:%d", new Object[] { Integer.valueOf(notifyId), Integer.valueOf(this.item.installedInfo.gameId) });
    }
    else
    {
      StatisticsManager.getInstance().addStat("btn_upgrade`wdyx_kgxyx`" + this.item.installedInfo.gameId + "`");
    }
    TaskExecutor.runOnUiThread(new UpgradeDoneTask(this));
  }
}
