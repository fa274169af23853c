/*
 * Submits the registration form when Enter is pressed in the password field.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * 注册页面密码框回车监听处理
 */
class RegisterPasswordKeyListener implements View.OnKeyListener {
    final RegisterDialogPage page;

    RegisterPasswordKeyListener(RegisterDialogPage registerDialogPage) {
        this.page = registerDialogPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        // Only the first ACTION_DOWN of Enter submits and is consumed; other keys return false and
        // keep their default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            z = true;
            page.submitRegister();
        }
        return z;
    }
}
