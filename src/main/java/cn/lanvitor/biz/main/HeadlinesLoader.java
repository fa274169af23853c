package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.HeadlinesOperation;

class HeadlinesLoader implements Runnable {
  final HeadlinesPanel panel;

  HeadlinesLoader(HeadlinesPanel panel) {
    this.panel = panel;
  }

  /**
   * Reads the picture and text headlines from this panel's home slot and shows them. A missing
   * slot keeps the old rows.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      HeadlinesOperation helper = new HeadlinesOperation();
      panel.showHeadlines(helper.getHeadlinesPics(panelModel), helper.getHeadlinesWords(panelModel));
    }
  }
}
