/*
 * Puts a rank list into the panel's adapter and then refreshes the list, so the refresh sees the
 * new items.
 */
package cn.lanvitor.biz.main;

import java.util.List;

class NetGameRankBindTask implements Runnable {
  final NetGameRankPanel panel;
  final List rankList;

  NetGameRankBindTask(NetGameRankPanel panel, List rankList) {
    this.panel = panel;
    this.rankList = rankList;
  }

  @Override
  public void run() {
    panel.rankAdapter.setItems(rankList);
    panel.refreshList();
  }
}
