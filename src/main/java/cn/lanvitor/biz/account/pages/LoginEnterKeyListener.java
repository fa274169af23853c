/*
 * Key listener for the captcha field that submits the login on the first down event of Enter; it
 * returns false, so the field still handles the key.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    LoginEnterKeyListener(UcidLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            page.submitLogin();
        }
        return false;
    }
}
