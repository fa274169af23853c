/*
 * Empties the login page's captcha field; LoginResultHandler runs it on the UI thread after a
 * wrong-password response.
 */
package cn.lanvitor.biz.account.pages.login;

/**
 * 清空验证码输入框
 */
class PasswordClearTask implements Runnable {
    final LoginResultHandler owner;

    PasswordClearTask(LoginResultHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        this.owner.owner.captchaEdit.setText("");
    }
}
