package cn.lanvitor.biz.main;

import java.util.List;

/**
 * Binds the download rows to the adapter, then refreshes the list.
 */
class DailyRecommendUpdate implements Runnable {
  final DailyRecommendPanel panel;
  final List rows;

  DailyRecommendUpdate(DailyRecommendPanel panel, List rows) {
    this.panel = panel;
    this.rows = rows;
  }

  @Override
  public void run() {
    panel.adapter.setItems(rows);
    panel.refreshList();
  }
}
