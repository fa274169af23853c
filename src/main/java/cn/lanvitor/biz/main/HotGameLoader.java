package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.net.operation.HotGameOperation;

class HotGameLoader implements Runnable {
  final HotGamePanel panel;

  HotGameLoader(HotGamePanel panel) {
    this.panel = panel;
  }

  /**
   * Fills the focus images and the game list from this panel's home slot, then shows them. A
   * missing slot keeps the old data.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      HotGameOperation helper = new HotGameOperation();
      panel.focusImages = helper.getHotGamePics(panelModel);
      panel.gameList = helper.getHotGameIcons(panelModel);
      panel.showData();
    }
  }
}
