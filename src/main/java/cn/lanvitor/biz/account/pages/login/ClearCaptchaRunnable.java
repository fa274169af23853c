/*
 * Empties the login page's captcha input; SmsLoginCallback posts it to the UI thread to do so.
 */
package cn.lanvitor.biz.account.pages.login;

class ClearCaptchaRunnable implements Runnable {
    final SmsLoginCallback callback;

    ClearCaptchaRunnable(SmsLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.captchaEdit.setText("");
    }
}
