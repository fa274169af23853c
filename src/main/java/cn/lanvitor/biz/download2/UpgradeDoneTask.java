/*
 * UI-thread follow-up to UpgradeTask. When both the holder and button are known, it shows the row
 * as updating and disables its ignore button, then refreshes the adapter.
 */
package cn.lanvitor.biz.download2;

class UpgradeDoneTask
  implements Runnable
{
  final UpgradeTask task;

  UpgradeDoneTask(UpgradeTask upgradeTask)
  {
    this.task = upgradeTask;
  }

  @Override
  public void run()
  {
    if ((this.task.holder != null) && (this.task.button != null))
    {
      this.task.page.setUpgradingRow(this.task.holder, this.task.button);
      this.task.holder.ignoreButton.setEnabled(false);
    }
    this.task.page.adapter.notifyDataSetChanged();
  }
}
