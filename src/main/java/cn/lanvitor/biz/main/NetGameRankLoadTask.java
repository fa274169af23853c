/*
 * Reads the home model at the panel's position from the current MainHomePanel and extracts its
 * list under the netGameRankData key into panel.rankList. It then calls showData; if there is no
 * model for that position, nothing changes.
 */
package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.IndexCategoryRankOperation;

class NetGameRankLoadTask implements Runnable {
  final NetGameRankPanel panel;

  NetGameRankLoadTask(NetGameRankPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    MainHomePanel homePanel = MainHomePanel.getInstance();
    HomePagePanelModel panelModel = homePanel.getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      IndexCategoryRankOperation helper = new IndexCategoryRankOperation();
      panel.rankList = helper.getAdGameList(panelModel, "netGameRankData");
      panel.showData();
    }
  }
}
