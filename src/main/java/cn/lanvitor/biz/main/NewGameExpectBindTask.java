/*
 * Same two steps as for the rank panel: the adapter gets the game list first, then the list is
 * refreshed.
 */
package cn.lanvitor.biz.main;

import java.util.List;

class NewGameExpectBindTask implements Runnable {
  final NewGameExpectPanel panel;
  final List games;

  NewGameExpectBindTask(NewGameExpectPanel panel, List games) {
    this.panel = panel;
    this.games = games;
  }

  @Override
  public void run() {
    panel.listAdapter.setItems(games);
    panel.refreshList();
  }
}
