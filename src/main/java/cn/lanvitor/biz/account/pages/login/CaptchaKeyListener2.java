/*
 * Lets Enter submit the SMS-send form: the first Enter press-down on the attached view calls the
 * owner page's submitSmsCode and consumes the event.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

class CaptchaKeyListener2 implements View.OnKeyListener {
    final SmsCodeSendPage owner;

    CaptchaKeyListener2(SmsCodeSendPage owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 keeps a held Enter key from submitting more than once.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            owner.submitSmsCode();
            return true;
        }
        return false;
    }
}
