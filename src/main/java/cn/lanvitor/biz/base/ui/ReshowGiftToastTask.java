/*
 * Runs three seconds after the popup is dismissed and starts the gift check only when no
 * AnimationToast is on screen, so two toasts are not shown at once.
 */
package cn.lanvitor.biz.base.ui;

class ReshowGiftToastTask implements Runnable {
  final DismissTask parentTask;

  ReshowGiftToastTask(DismissTask parentTask) {
    this.parentTask = parentTask;
  }

  @Override
  public void run() {
    if (!AnimationToast.isShowing()) {
      parentTask.popup.showGiftToast();
    }
  }
}
