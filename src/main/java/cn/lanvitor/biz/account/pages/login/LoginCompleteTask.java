/*
 * Puts the login page into captcha-submit mode, then requests a fresh captcha for the account in
 * the given login parameters.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;

/**
 * 切换到验证码提交状态并刷新验证码
 */
class LoginCompleteTask implements Runnable {
    final CaptchaPanel request;
    final LoginResultHandler owner;
    final LoginParams account;

    LoginCompleteTask(LoginResultHandler handler, CaptchaPanel request, LoginParams params) {
        this.owner = handler;
        this.request = request;
        this.account = params;
    }

    @Override
    public void run() {
        // owner.owner is the login page held by the result handler.
        owner.owner.setLoginModeAsync(true);
        request.refreshCaptcha(account.getAccount(), null);
    }
}
