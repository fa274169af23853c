/*
 * UI task run after a captcha fetch: it shows the fetched image, or a refresh-failed label when
 * the image is null, then stops the spinner and focuses the input with the keyboard open.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.graphics.drawable.Drawable;

import cn.lanvitor.biz.account.common.AccountViewUtils;

class ApplyCaptchaTask implements Runnable {

    final CaptchaPanel panel;
    final Drawable image;

    ApplyCaptchaTask(CaptchaPanel panel, Drawable drawable) {
        this.panel = panel;
        this.image = drawable;
    }

    @Override
    public void run() {
        panel.inputField.setText("");
        // The image is drawn as the refresh text's background, so its text is emptied. With null,
        // the background is cleared instead and the failure label shows.
        if (image != null) {
            panel.refreshText.setText("");
        } else {
            panel.refreshText.setText("刷新失败");
        }
        //noinspection deprecation
        panel.refreshText.setBackgroundDrawable(image);
        AccountViewUtils.stopRotation(panel.captchaImage);
        panel.inputField.setFocusable(true);
        panel.inputField.setFocusableInTouchMode(true);
        panel.inputField.requestFocus();
        AccountViewUtils.showKeyboard(panel.inputField);
    }
}
