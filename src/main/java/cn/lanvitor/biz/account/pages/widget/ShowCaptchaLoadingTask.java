/*
 * UI task that puts the captcha area into its loading look: it clears the input, removes the
 * previous captcha background, sets a refreshing label and starts the image spinning.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.os.Build;

import cn.lanvitor.biz.account.common.AccountViewUtils;

class ShowCaptchaLoadingTask implements Runnable {

    final CaptchaPanel panel;

    ShowCaptchaLoadingTask(CaptchaPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.inputField.setText("");
        // setBackground is only available from API 16, so older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            panel.refreshText.setBackground(null);
        } else {
            //noinspection deprecation
            panel.refreshText.setBackgroundDrawable(null);
        }
        panel.refreshText.setText("刷新中");
        AccountViewUtils.startRotation(panel.captchaImage);
    }
}
