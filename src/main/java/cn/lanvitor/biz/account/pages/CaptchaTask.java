/*
 * Runnable that shows a CaptchaPanel when run; LoginHandler posts it to the UI thread when a login
 * response asks for a captcha.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class CaptchaTask implements Runnable {
   final LoginHandler parent;
   final CaptchaPanel action;

   CaptchaTask(LoginHandler parent, CaptchaPanel action) {
      this.parent = parent;
      this.action = action;
   }

   public void run() {
      this.action.show();
   }
}
