package cn.lanvitor.biz.main;

/**
 * Redraws the focus images and the game grid on the UI thread.
 */
class HotGameRefresh implements Runnable {
  final HotGamePanel panel;

  HotGameRefresh(HotGamePanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.refreshContent();
  }
}
