/*
 * Runnable that makes a captcha panel visible when run; LoginResultHandler2 posts it to the UI
 * thread, and showing the panel also starts its first captcha fetch.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class CaptchaRevealTask implements Runnable {

    final LoginResultHandler2 loginHandler;
    final CaptchaPanel captchaPanel;

    CaptchaRevealTask(LoginResultHandler2 loginHandler, CaptchaPanel captchaPanel) {
        this.loginHandler = loginHandler;
        this.captchaPanel = captchaPanel;
    }

    @Override
    public void run() {
        captchaPanel.show();
    }
}
