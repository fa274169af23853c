package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.ActivityPanelOperation;

class AdvertisingSpaceLoader implements Runnable {
  final AdvertisingSpacePanel panel;

  AdvertisingSpaceLoader(AdvertisingSpacePanel panel) {
    this.panel = panel;
  }

  /**
   * Reads the activity ads from this panel's home slot and shows the first one. A missing slot
   * keeps the old ad.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      panel.adItems = new ActivityPanelOperation().parseActivityPanel(panelModel.data);
      panel.showFirstAd();
    }
  }
}
