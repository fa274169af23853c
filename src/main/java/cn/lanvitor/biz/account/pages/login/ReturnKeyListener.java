/*
 * Starts an SMS-code login on the first press of Enter and consumes that key; other keys return
 * false.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * 回车键提交登录
 */
class ReturnKeyListener implements View.OnKeyListener {
    final SmsCodeLoginPage page;

    ReturnKeyListener(SmsCodeLoginPage smsCodeLoginPage) {
        this.page = smsCodeLoginPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 手机点击回车键
            z = true;
            page.login();
        }
        return z;
    }
}
