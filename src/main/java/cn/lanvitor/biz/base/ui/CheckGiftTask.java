/*
 * Asks the gift API whether the popup's game has claimable gifts and, if so, passes a
 * GiftToastTask to TaskExecutor.runOnUiThread to show the toast.
 */
package cn.lanvitor.biz.base.ui;

import cn.lanvitor.lib.task.TaskExecutor;

class CheckGiftTask implements Runnable {
  final DownloadPopupWindow popup;

  CheckGiftTask(DownloadPopupWindow popup) {
    this.popup = popup;
  }

  @Override
  public void run() {
    if (DownloadPopupWindow.hasGift("" + popup.record.gameId)) {
      TaskExecutor.runOnUiThread(new GiftToastTask(this));
    }
  }
}
