/*
 * Password-field key listener acting only on a key's first down event; it returns false, so the
 * field still handles every key.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class LoginKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    LoginKeyListener(UcidLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // Delete on a shown saved password leaves saved-password mode, then
                // setPassword("") empties plainPassword and the field.
                if (page.passwordMode) {
                    page.setPasswordMode(false);
                    page.setPassword("");
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.submitLogin();
            }
        }
        return false;
    }
}
