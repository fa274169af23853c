/*
 * Shows a CaptchaPanel when run; SmsSendCallback posts it through TaskExecutor.runOnUiThread after
 * a captcha-related failure.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class SmsRetryRunnable implements Runnable {
   final SmsSendCallback callback;
   final CaptchaPanel captchaPanel;

   SmsRetryRunnable(SmsSendCallback callback, CaptchaPanel captchaPanel) {
      this.callback = callback;
      this.captchaPanel = captchaPanel;
   }

   @Override
   public void run() {
      this.captchaPanel.show();
   }
}
