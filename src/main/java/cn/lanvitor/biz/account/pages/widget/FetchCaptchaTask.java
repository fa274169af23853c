/*
 * Worker step of a captcha refresh: it fetches the image for the phone and hands it, possibly
 * null, to applyCaptcha, which schedules the UI update.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.graphics.drawable.Drawable;

class FetchCaptchaTask implements Runnable {

    final CaptchaPanel panel;
    final String phone;

    FetchCaptchaTask(CaptchaPanel panel, String phone) {
        this.panel = panel;
        this.phone = phone;
    }

    @Override
    public void run() {
        Drawable drawable = panel.getCaptcha(phone);
        panel.applyCaptcha(drawable);
    }
}
