/*
 * Click handler shared by the captcha image and refresh text; it refetches the captcha for the
 * stored phone unless the panel is still loading.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.view.View;

class CaptchaClickListener implements View.OnClickListener {

    final CaptchaPanel gui;
    private String phone;

    public CaptchaClickListener(CaptchaPanel panel, String phone) {
        gui = panel;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        if (!gui.loading) {
            gui.refreshCaptcha(this.phone, null);
        }
    }
}
