/*
 * UI-thread half of the load. It rebuilds the groups, creating the adapter on the first run,
 * refreshes the notice and button, posts the count and redraws the rows.
 */
package cn.lanvitor.biz.download2;

class UpgradeViewRefreshTask
  implements Runnable
{
  final UpgradeLoadTask loader;

  UpgradeViewRefreshTask(UpgradeLoadTask loadTask)
  {
    this.loader = loadTask;
  }

  @Override
  public void run()
  {
    this.loader.page.initServices();
    this.loader.page.updateViewState();
    this.loader.page.notifyUpgradeCount();
    this.loader.page.adapter.notifyDataSetChanged();
  }
}
