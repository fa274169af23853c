/*
 * Rebuilds the page's item lists in the background, then posts UpgradeViewRefreshTask so the views
 * update on the UI thread.
 */
package cn.lanvitor.biz.download2;

import cn.lanvitor.lib.task.TaskExecutor;

class UpgradeLoadTask
  implements Runnable
{
  final MyGamesUpgradePage page;

  UpgradeLoadTask(MyGamesUpgradePage upgradePage)
  {
    this.page = upgradePage;
  }

  @Override
  public void run()
  {
    this.page.reloadItems();
    TaskExecutor.runOnUiThread(new UpgradeViewRefreshTask(this));
  }
}
