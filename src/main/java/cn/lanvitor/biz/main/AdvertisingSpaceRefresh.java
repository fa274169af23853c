/*
 * Shows one activity ad on its panel by loading its picture into the ad image and setting its ad
 * word as the text.
 */
package cn.lanvitor.biz.main;

import cn.lanvitor.R;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.imagecache.BitmapLoader;

/**
 * Shows one activity ad: its picture across the panel width and its ad word below.
 */
class AdvertisingSpaceRefresh implements Runnable {
  final AdvertisingSpacePanel panel;
  final AdTextPicData item;

  AdvertisingSpaceRefresh(AdvertisingSpacePanel panel, AdTextPicData item) {
    this.panel = panel;
    this.item = item;
  }

  @Override
  public void run() {
    // The picture is requested at the full screen width, not the panel's width, and at the fixed
    // picture height from the resources.
    int width = JsonUtils.getScreenWidth(panel.context);
    int height = panel.getResources().getDimensionPixelSize(R.dimen.hong_pic_height);
    BitmapLoader.displayImage(panel.adImage, item.imageUrl, width, height, 0, R.drawable.bg_lg_s);
    panel.adText.setText(item.stat.adWord);
  }
}
