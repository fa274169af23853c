/*
 * Fills the navigation panel from the home data. It looks up the model at the panel's position
 * through MainHomePanel.getInstance, parses it into names and applies them only when there are at
 * least six. Fewer entries, or no model yet, leave the current names in place.
 */
package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.operation.IndexNavInfoOperation;

import java.util.ArrayList;

class NavigationLoadTask implements Runnable {
  final NavigationPanel panel;

  NavigationLoadTask(NavigationPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    MainHomePanel host = MainHomePanel.getInstance();
    HomePagePanelModel panelModel = host.getHomePageModel(panel.getPanelPosition());
    if (panelModel != null) {
      ArrayList tmp = new IndexNavInfoOperation().parseNavPanel(panelModel.data);
      Logger.debug("NavigationPanel:%s", tmp.toString());
      if (tmp.size() >= 6) {
        panel.applyNavNames(tmp);
      }
    }
  }
}
