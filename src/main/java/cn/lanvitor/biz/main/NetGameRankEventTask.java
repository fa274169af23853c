/*
 * Forwards one event and its data to DownloadEventDispatcher, together with the rank panel's item
 * map, adapter, list view and context. The panel fields are read when run executes, not when the
 * task is built.
 */
package cn.lanvitor.biz.main;

import cn.lanvitor.biz.main.common.DownloadEventDispatcher;
import cn.lanvitor.module.message.EventType;

class NetGameRankEventTask implements Runnable {
  final NetGameRankPanel panel;
  final EventType what;
  final Object arg1;
  NetGameRankEventTask(NetGameRankPanel panel, EventType what, Object data) {
    super();
    this.panel = panel;
    this.what = what;
    this.arg1 = data;
  }
  @Override
  public void run() {
    DownloadEventDispatcher.dispatchEvent(what, arg1, panel.itemMap, panel.rankAdapter, panel.listView, panel.context);
  }
}
