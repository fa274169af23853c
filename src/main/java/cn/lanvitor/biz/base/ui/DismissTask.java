/*
 * Closes the download popup while its activity is still alive, then posts ReshowGiftToastTask on
 * the popup's handler to run three seconds later; errors during dismissal are logged instead of
 * thrown.
 */
package cn.lanvitor.biz.base.ui;

import cn.lanvitor.module.debug.Logger;

class DismissTask implements Runnable {
  final DownloadPopupWindow popup;

  DismissTask(DownloadPopupWindow popup) {
    this.popup = popup;
  }

  @Override
  public void run() {
    if (popup.activity != null && !popup.activity.isFinishing()) {
      try {
        popup.dismiss();
        ReshowGiftToastTask giftTask = new ReshowGiftToastTask(this);
        popup.handler.postDelayed(giftTask, 3000);

      } catch (Exception e) {
        Logger.error(e);
      }
    }
  }
}
