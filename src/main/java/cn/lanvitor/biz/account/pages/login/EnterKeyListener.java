/*
 * Starts a login on the first press of Enter in the view it is attached to.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * 回车键提交登录
 */
class EnterKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    EnterKeyListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 手机点击回车键
            this.page.submitLogin();
        }
        // Returns false even after submitting, so the Enter event still reaches the view's other
        // handlers.
        return false;
    }
}
