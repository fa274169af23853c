/*
 * Runnable that shows the given CaptchaPanel; LoginHandler posts it to the UI thread on a 139 or
 * 140 response while the captcha layout is visible.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class ErrorTask implements Runnable {
   final LoginHandler parent;
   final CaptchaPanel action;

   ErrorTask(LoginHandler parent, CaptchaPanel action) {
      this.parent = parent;
      this.action = action;
   }

   public void run() {
      this.action.show();
   }
}
