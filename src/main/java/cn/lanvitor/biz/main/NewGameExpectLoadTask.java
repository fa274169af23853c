/*
 * Reads the home model at the panel's position from the current MainHomePanel and takes two things
 * from it: the game list, stored on panel.gameList, and a server time detail passed to
 * showGameData. A missing model leaves the panel unchanged.
 */
package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.model.pojo.ServerTime;
import cn.lanvitor.net.operation.IndexCategoryRankOperation;

class NewGameExpectLoadTask implements Runnable {
  final NewGameExpectPanel panel;

  NewGameExpectLoadTask(NewGameExpectPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    MainHomePanel mainHome = MainHomePanel.getInstance();
    HomePagePanelModel panelData = mainHome.getHomePageModel(panel.getPanelPosition());
    if (panelData != null) {
      IndexCategoryRankOperation helper = new IndexCategoryRankOperation();
      panel.gameList = helper.getGameList(panelData, "newGameExpectData");
      ServerTime serverInfo = helper.getGameDetail(panelData, "newGameExpectServerInfo");
      panel.showGameData(serverInfo);
    }
  }
}
