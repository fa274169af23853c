/*
 * Switches the login page between normal login and captcha submission by toggling the same three
 * views, the login button label and the captcha section. The two branches mirror each other, so a
 * view hidden in one must be shown again in the other.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.View;
import android.widget.Button;

import cn.lanvitor.R;

/**
 * 在验证码提交状态与普通登录状态之间切换界面
 */
class LoginModeToggleTask implements Runnable {
    final UcidLoginPage page;
    /**
     * true for captcha submission, false to restore the normal login form.
     */
    final boolean submitting;

    LoginModeToggleTask(UcidLoginPage loginPage, boolean submitting) {
        this.page = loginPage;
        this.submitting = submitting;
    }

    @Override
    public void run() {
        if (submitting) {
            // 需要登录验证码，改为提交状态
            page.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
            // The submit label is a literal, while the normal label is read back from a string
            // resource.
            page.findViewById2(R.id.account_ucidlogin_accountlayout_relativelayout).setVisibility(View.GONE);
            page.findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setVisibility(View.GONE);
            ((Button) page.findViewById2(R.id.account_ucidlogin_login_button)).setText("提交");
            page.captchaSection.setVisibility(View.VISIBLE);
        } else {
            // 恢复登录状态
            page.findViewById2(R.id.account_login_info).setVisibility(View.VISIBLE);
            page.findViewById2(R.id.account_ucidlogin_accountlayout_relativelayout).setVisibility(View.VISIBLE);
            page.findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setVisibility(View.VISIBLE);
            ((Button) page.findViewById2(R.id.account_ucidlogin_login_button)).setText(page.context2.getString(R.string.login_immediately));
            page.captchaSection.setVisibility(View.GONE);
        }
    }
}
