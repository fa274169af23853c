package cn.lanvitor.biz.main;

/**
 * Puts the adapter built by showData() on the grid.
 */
class HotGameAdapterUpdate implements Runnable {
  final HotGamePanel panel;

  HotGameAdapterUpdate(HotGamePanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.gameGrid.setAdapter(panel.adapter);
  }
}
