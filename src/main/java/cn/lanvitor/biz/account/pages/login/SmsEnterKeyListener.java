/*
 * Lets Enter trigger sending on the SMS login page: the first Enter press-down calls the owner's
 * sendSmsCode and consumes the event.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

class SmsEnterKeyListener implements View.OnKeyListener {
    final SmsCodeLoginPage owner;

    SmsEnterKeyListener(SmsCodeLoginPage owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 keeps a held Enter key from sending more than once.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            owner.sendSmsCode();
            return true;
        }
        return false;
    }
}
