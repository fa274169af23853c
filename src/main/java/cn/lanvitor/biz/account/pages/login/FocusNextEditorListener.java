/*
 * Moves focus from the account field to the password field when the keyboard's Next action fires.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 账号输入框添加回车事件的输入焦点跳转处理
 */
class FocusNextEditorListener implements TextView.OnEditorActionListener {
    final UcidLoginPage page;

    FocusNextEditorListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            this.page.passwordEdit.requestFocus();
            // Returning true skips the default Next handling; any other action returns false and
            // keeps it.
            handled = true;
        }
        return handled;
    }
}
