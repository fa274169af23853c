/*
 * Watches an input for edits, clearing the password field on small edits and hiding the captcha
 * section after every change.
 */
package cn.lanvitor.biz.account.pages.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 文本变化时清空密码框，并隐藏验证码区域
 */
class InputWatcher implements TextWatcher {
    final UcidLoginPage page;

    InputWatcher(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of new characters: typing one or deleting (count 0) clears the
        // password, while pasting abc (count 3) leaves it.
        if (count <= 1) {
            // 清空密码框
            this.page.passwordEdit.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.page.captchaSection.setVisibility(View.GONE);
    }
}
