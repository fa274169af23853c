/*
 * Starts a login when the keyboard's Done action fires.
 */
package cn.lanvitor.biz.account.pages.login;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 添加回车提交
 */
class SubmitEditorListener implements TextView.OnEditorActionListener {
    final UcidLoginPage page;

    SubmitEditorListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only IME_ACTION_DONE submits and returns true; any other action returns false so the
        // editor handles it.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.i("zl", "mPasswordEditText setOnEditorActionListener call");
            this.page.submitLogin();
            handled = true;
        }
        return handled;
    }
}
