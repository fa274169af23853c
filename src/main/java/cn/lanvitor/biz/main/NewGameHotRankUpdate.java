package cn.lanvitor.biz.main;

import java.util.List;

/**
 * Binds the given games to the adapter, then refreshes the list.
 */
class NewGameHotRankUpdate implements Runnable {
  final NewGameHotRankPanel panel;
  final List games;

  NewGameHotRankUpdate(NewGameHotRankPanel panel, List games) {
    this.panel = panel;
    this.games = games;
  }

  @Override
  public void run() {
    panel.listAdapter.setItems(games);
    panel.refreshList();
  }
}
