package cn.lanvitor.biz.main;

import java.util.ArrayList;

/**
 * Binds the articles to the panel's adapter and puts it on the list.
 */
class NewGameTipoffUpdate implements Runnable {
  final NewGameTipoffPanel panel;
  final ArrayList articles;

  NewGameTipoffUpdate(NewGameTipoffPanel panel, ArrayList articles) {
    this.panel = panel;
    this.articles = articles;
  }

  @Override
  public void run() {
    panel.adapter.setItems(articles);
    panel.listView.setAdapter(panel.adapter);
    panel.listView.fitHeightToContent();
  }
}
