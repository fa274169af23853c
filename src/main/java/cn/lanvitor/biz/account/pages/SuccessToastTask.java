/*
 * Runnable that shows the change-password success toast, with a tick icon, through the page's app;
 * ChangePasswordCallback runs it on success.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.R;

class SuccessToastTask implements Runnable {
   final ChangePasswordCallback callback;

   SuccessToastTask(ChangePasswordCallback callback) {
      this.callback = callback;
   }

   public void run() {
      this.callback.page.app.showAccountToast("修改密码成功", null, R.drawable.toast_icon_tick, 0, 17);
   }
}
