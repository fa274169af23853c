/*
 * Submits the registration form when Enter is pressed in the captcha field, and consumes only that
 * key.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * 注册验证码回车监听处理
 */
class CaptchaKeyListener implements View.OnKeyListener {
    final RegisterDialogPage page;

    CaptchaKeyListener(RegisterDialogPage registerDialogPage) {
        this.page = registerDialogPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        // Only the first ACTION_DOWN counts, so holding Enter does not submit again on
        // auto-repeat; other keys return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            z = true;
            page.submitRegister();
        }
        return z;
    }
}
