package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.DownloadEventDispatcher;
import cn.lanvitor.module.message.EventType;

/**
 * Passes one download event to DownloadEventDispatcher with this panel's item map, adapter, list
 * view and context.
 */
class NewGameExpectLoader implements Runnable {
  final NewGameExpectPanel panel;
  final EventType what;
  final Object data;

  NewGameExpectLoader(NewGameExpectPanel panel, EventType what, Object data) {
    this.panel = panel;
    this.what = what;
    this.data = data;
  }

  @Override
  public void run() {
    DownloadEventDispatcher.dispatchEvent(what, data, panel.itemMap, panel.listAdapter, panel.gameListView, panel.context);
  }
}
