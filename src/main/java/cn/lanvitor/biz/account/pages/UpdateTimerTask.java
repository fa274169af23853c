/*
 * Calls SmsCodeLoginPage.updateCountdown on every tick, on the Timer's own thread rather than the
 * UI thread.
 */
package cn.lanvitor.biz.account.pages;

import java.util.TimerTask;

class UpdateTimerTask extends TimerTask {
   final SmsCodeLoginPage page;

   UpdateTimerTask(SmsCodeLoginPage page) {
      this.page = page;
   }

   @Override
   public void run() {
      this.page.updateCountdown();
   }
}
