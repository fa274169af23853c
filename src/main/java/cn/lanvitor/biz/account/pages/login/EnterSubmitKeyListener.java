/*
 * Handles Enter on the login page in one of two ways, depending on whether the captcha section is
 * on screen.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * 回车键监听：验证码区域可见时退出使用用户名状态，否则提交登录
 */
class EnterSubmitKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    EnterSubmitKeyListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // While the captcha section is shown, Enter never submits; it only leaves
            // saved-password mode and clears the stored input, and the event is not consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && page.captchaSection.isShown()) {
                if (page.usingUsername) {
                    page.setUsingUsername(false);
                    page.setAccountInput("");
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 手机点击回车键
                this.page.submitLogin();
                z = true;
            }
        }
        return z;
    }
}
