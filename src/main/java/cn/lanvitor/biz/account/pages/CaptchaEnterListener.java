/*
 * Submits the SMS-code login when Enter is first pressed in the captcha field, ignoring key
 * repeats and key-up; it returns false, so the field still receives the key.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class CaptchaEnterListener implements View.OnKeyListener {

    final SmsCodeLoginPage outerPage;

    CaptchaEnterListener(SmsCodeLoginPage page) {
        this.outerPage = page;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            outerPage.submitLogin();
        }
        return false;
    }
}
