package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.DownloadEventDispatcher;
import cn.lanvitor.module.message.EventType;

/**
 * Passes one download event to DownloadEventDispatcher with this panel's item map, adapter, grid
 * and context.
 */
class HotGameBinder implements Runnable {
  final HotGamePanel panel;
  final EventType what;
  final Object data;

  HotGameBinder(HotGamePanel panel, EventType what, Object data) {
    this.panel = panel;
    this.what = what;
    this.data = data;
  }

  @Override
  public void run() {
    DownloadEventDispatcher.dispatchEvent(what, data, panel.itemMap, panel.adapter, panel.gameGrid, panel.context);
  }
}
