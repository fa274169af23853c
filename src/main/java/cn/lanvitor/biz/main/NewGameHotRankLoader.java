package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.IndexCategoryRankOperation;

class NewGameHotRankLoader implements Runnable {
  final NewGameHotRankPanel panel;

  NewGameHotRankLoader(NewGameHotRankPanel panel) {
    this.panel = panel;
  }

  /**
   * Fills gameList from "newGameRankData" in this panel's home slot, then shows it. A missing
   * slot keeps the old list.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      IndexCategoryRankOperation helper = new IndexCategoryRankOperation();
      panel.gameList = helper.getAdGameList(panelModel, "newGameRankData");
      panel.showGameData();
    }
  }
}
