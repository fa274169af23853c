package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.model.pojo.GameArticle;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONObject;

class NewGameTipoffLoader implements Runnable {
  final NewGameTipoffPanel panel;

  NewGameTipoffLoader(NewGameTipoffPanel panel) {
    this.panel = panel;
  }

  /**
   * Parses the articles of the "newGameBroke" entry in this panel's home slot and shows them. A
   * missing slot keeps the old rows; a missing or failed entry shows none.
   */
  @Override
  public void run() {
    HomePagePanelModel panelModel = MainHomePanel.getInstance().getHomePageModel(panel.getPanelPosition());
    if (panelModel == null) {
      return;
    }
    ArrayList articles = null;
    try {
      JSONObject broke = new JSONObject(panelModel.data).optJSONObject("newGameBroke");
      if (broke != null) {
        ApiResponse response = new ApiResponse(broke.toString());
        if (response.isSuccess() && response.getData() != null) {
          articles = GameArticle.parseArticles(response.getData().toString());
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    panel.showTipoffs(articles);
  }
}
