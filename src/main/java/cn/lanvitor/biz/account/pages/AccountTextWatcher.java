/*
 * Watches the account field: any edit hides the captcha section, and an edit that inserts zero or
 * one character, such as typing or deleting, also empties the password field.
 */
package cn.lanvitor.biz.account.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class AccountTextWatcher implements TextWatcher {
    final UcidLoginPage page;

    AccountTextWatcher(UcidLoginPage page) {
        this.page = page;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        page.captchaSection.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (count <= 1) {
            page.passwordEdit.setText("");
        }
    }
}
