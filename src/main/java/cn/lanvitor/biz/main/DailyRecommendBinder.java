package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.DownloadEventDispatcher;
import cn.lanvitor.module.message.EventType;

/**
 * Passes one download event to DownloadEventDispatcher with this panel's download map, adapter,
 * list view and context.
 */
class DailyRecommendBinder implements Runnable {
  final DailyRecommendPanel panel;
  final EventType what;
  final Object data;

  DailyRecommendBinder(DailyRecommendPanel panel, EventType what, Object data) {
    this.panel = panel;
    this.what = what;
    this.data = data;
  }

  @Override
  public void run() {
    DownloadEventDispatcher.dispatchEvent(what, data, panel.downloadMap, panel.adapter, panel.listView, panel.context);
  }
}
