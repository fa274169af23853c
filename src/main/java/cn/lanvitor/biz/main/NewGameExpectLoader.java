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
  final Object arg1;

  NewGameExpectLoader(NewGameExpectPanel panel, EventType what, Object arg1) {
    this.panel = panel;
    this.what = what;
    this.arg1 = arg1;
  }

  @Override
  public void run() {
    DownloadEventDispatcher.dispatchEvent(what, arg1, panel.itemMap, panel.listAdapter, panel.gameListView, panel.context);
  }
}
