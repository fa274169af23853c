package cn.lanvitor.biz.main;

import cn.lanvitor.model.pojo.AdTextPicData;

import java.util.ArrayList;

/**
 * Puts the picture headlines first and the text headlines after them, binds their stats to the
 * list and redraws it.
 */
class HeadlinesUpdate implements Runnable {
  final HeadlinesPanel panel;
  final ArrayList ads;
  final ArrayList banners;

  HeadlinesUpdate(HeadlinesPanel panel, ArrayList ads, ArrayList banners) {
    this.panel = panel;
    this.ads = ads;
    this.banners = banners;
  }

  @Override
  public void run() {
    ArrayList items = new ArrayList();
    if (ads != null) {
      items.addAll(ads);
    }
    if (banners != null) {
      items.addAll(banners);
    }
    panel.items = items;
    panel.currentItem = items.isEmpty() ? null : (AdTextPicData) items.get(0);
    panel.bindViewList(panel.listView, AdTextPicData.toStatList("headlines", items, "sy"));
    panel.refreshContent();
  }
}
