/*
 * UI-thread step posted by SmsLoginCallback for codes 12 and 13: it calls the login page's
 * updateCaptchaAsync(true), then asks the CaptchaPanel to refresh the captcha for the account of
 * the failed request.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class SmsLoginRunnable implements Runnable {
    final SmsLoginCallback callback;
    final CaptchaPanel smsLoginPage;
    final LoginParams request;

    SmsLoginRunnable(SmsLoginCallback callback, CaptchaPanel smsLoginPage,
            LoginParams request) {
        this.callback = callback;
        this.smsLoginPage = smsLoginPage;
        this.request = request;
    }

    @Override
    public void run() {
        callback.owner.updateCaptchaAsync(true);
        smsLoginPage.refreshCaptcha(
            request.getAccount(), null
        );
    }
}
