/*
 * Turns the registration dialog into captcha mode: hides the password row, relabels the button as
 * submit, shows the captcha row and loads a captcha.
 */
package cn.lanvitor.biz.account.pages.login;

import android.widget.Button;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

/**
 * 注册需要验证码时，更改界面状态，转成等待验证码状态
 */
class RegisterSuccessTask implements Runnable {
    final RegisterResultHandler owner;

    final CaptchaPanel request;
    final String username;

    RegisterSuccessTask(RegisterResultHandler registerResultHandler, CaptchaPanel captchaRequest, String str) {
        this.owner = registerResultHandler;
        this.request = captchaRequest;
        this.username = str;
    }

    @Override
    public void run() {
        // 8 and 0 are View.GONE and View.VISIBLE; the password text stays in its hidden field, so
        // the next submit sends it with the captcha.
        owner.page.findViewById2(R.id.account_ucidregister_password_linearlayout).setVisibility(8);
        ((Button) owner.page.findViewById2(R.id.account_ucidregister_register_button)).setText(R.string.submit);
        owner.page.captchaLayout.setVisibility(0);
        // username holds the session key built by RegisterResultHandler.
        this.request.refreshCaptcha(username, null);
    }
}
