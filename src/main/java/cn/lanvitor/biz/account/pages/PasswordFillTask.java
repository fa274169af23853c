/*
 * Writes a password into the password field for setPassword, detaching the page's accountWatcher,
 * a PasswordMaskWatcher, around setText so the write isn't handled as typing.
 */
package cn.lanvitor.biz.account.pages;

import android.text.TextUtils;
import android.widget.EditText;

class PasswordFillTask implements Runnable {
    final UcidLoginPage page;
    final String password;

    PasswordFillTask(UcidLoginPage page, String password) {
        this.page = page;
        this.password = password;
    }

    @Override
    public void run() {
        EditText passwordField = page.passwordEdit;
        passwordField.removeTextChangedListener(page.accountWatcher);
        if (!TextUtils.isEmpty(password)) {
            // a fixed mask is shown instead of the saved password
            passwordField.setText("1234567890");
        } else {
            // Both null and empty clear the field, since TextUtils.isEmpty accepts null.
            passwordField.setText("");
        }
        passwordField.addTextChangedListener(page.accountWatcher);
    }
}
