package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.DailyRecommendOperation;

class DailyRecommendLoader implements Runnable {
  final DailyRecommendPanel panel;

  DailyRecommendLoader(DailyRecommendPanel panel) {
    this.panel = panel;
  }

  /**
   * Reads the recommended games from this panel's home slot and shows them. A missing slot keeps
   * the old row.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      panel.showAds(new DailyRecommendOperation().getDailyRecommendIcons(panelModel.data));
    }
  }
}
