/*
 * Tells the navigation adapter that its data changed, so every item view is rebound.
 */
package cn.lanvitor.biz.main;

class NavigationRefreshTask implements Runnable {
  final NavigationPanel panel;

  NavigationRefreshTask(NavigationPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.navAdapter.notifyDataSetChanged();
  }
}
