/*
 * Switches the SMS login page between two layouts on the UI thread. With visible true it hides the
 * login hint and the SMS entry row, relabels the login button to a submit text and shows the
 * captcha section. With false it restores the hint, the entry row and the login label, and hides
 * the captcha section.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.View;
import android.widget.Button;

import cn.lanvitor.R;

class ShowSmsLoginViewRunnable implements Runnable {
    final SmsCodeLoginPage owner;
    final boolean visible;

    ShowSmsLoginViewRunnable(SmsCodeLoginPage owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        // visible refers to the captcha section, not to the views hidden in this branch.
        if (visible) {
            owner.findViewById2(R.id.account_login_info).setVisibility(
                    View.GONE);
            owner.findViewById2(R.id.account_sms_enter_layout)
                    .setVisibility(View.GONE);
            ((Button) owner.findViewById2(R.id.account_smscodelogin_login_button))
                    .setText("提交");
            owner.captchaSection.setVisibility(View.VISIBLE);
        }
        else {
            owner.findViewById2(R.id.account_login_info).setVisibility(
                    View.VISIBLE);
            owner.findViewById2(R.id.account_sms_enter_layout).setVisibility(
                    View.VISIBLE);
            ((Button) owner.findViewById2(R.id.account_smscodelogin_login_button))
                    .setText(owner.context2.getString(R.string.login));
            owner.captchaSection.setVisibility(View.GONE);
        }
    }
}
