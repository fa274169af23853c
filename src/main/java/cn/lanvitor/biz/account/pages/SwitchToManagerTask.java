/*
 * Runnable that posts a SWITCH_PAGE event for the account manager page, with null page data and
 * argument 3, on the change-password page's event bus. ChangePasswordCallback schedules it 2500 ms
 * after a successful change.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

class SwitchToManagerTask implements Runnable {
   final ChangePasswordCallback callback;

   SwitchToManagerTask(ChangePasswordCallback callback) {
      this.callback = callback;
   }

   public void run() {
      ChangePasswordCallback changeCallback = this.callback;
      changeCallback.page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_MANAGER, (Object)null), 3);
   }
}
