/*
 * Shows the registration dialog, where the user enters a password and, once the server asks for
 * one, a captcha. The register button and Enter in either field all lead to submitRegister, which
 * checks the input and hands it to the sign-up action with a RegisterResultHandler. The captcha
 * row starts hidden and is revealed by RegisterSuccessTask when the server requires a captcha.
 */
package cn.lanvitor.biz.account.pages.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.vo.RegisterParams;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.module.message.EventType;

/**
 * 通行证新用户注册页面
 */
public class RegisterDialogPage extends AccountBasePage implements View.OnClickListener {
    private EditText passwordInput = null;
    /**
     * Package-visible so RegisterResultHandler and RegisterSuccessTask can show it and attach a
     * captcha panel to it.
     */
    LinearLayout captchaLayout;
    private EditText captchaInput;

    public RegisterDialogPage(Context context) {
        super(context, R.layout.account_ucid_register_dialog_page);
        // Marks the page as a dialog before initServices looks up views and wires listeners.
        this.viewType = ViewType.TYPE_DIALOG;
        initServices();
        AccountViewUtils.scheduleKeyboardToggle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_dialog_close:
                // Closing pops the page with its pending requests and reports the logged-out state
                // only if no account is logged in.
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                if (!this.app.getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
                }
                break;
            case R.id.btn_back_login:
                 eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
                break;
            case R.id.account_ucidregister_register_button:
                this.submitRegister();
                break;
            default:
                break;
        }
    }

    private void initServices() {
        ((TextView) findViewById2(R.id.account_dialog_title)).setText(R.string.register_uc_account);
        findViewById2(R.id.account_dialog_close).setOnClickListener(this);
        findViewById2(R.id.btn_back_login).setOnClickListener(this);
        findViewById2(R.id.account_ucidregister_register_button).setOnClickListener(this);
        passwordInput = (EditText) findViewById2(R.id.account_ucidregister_password_edittext);
        passwordInput.setOnKeyListener(new RegisterPasswordKeyListener(this));
        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // 8 is View.GONE; the row stays hidden until a captcha is required.
        captchaLayout.setVisibility(8);
        captchaInput = (EditText) findViewById2(R.id.account_captcha_edittext);
        captchaInput.setOnKeyListener(new CaptchaKeyListener(this));
    }

    /**
     * 校验密码与验证码后提交注册
     */
    final void submitRegister() {
        String password = this.passwordInput.getText().toString();
        String captcha = this.captchaInput.getText().toString();
        // Checks run in order and each failure returns with a toast: first the password, empty or
        // rejected by AccountViewUtils.isValidPassword, then the captcha.
        if (StringUtils.isEmpty(password) || !AccountViewUtils.isValidPassword(password)) {
            SystemUtils.showToast("密码要求6~20位之间");
            return;
        }
        // The captcha is required only while its field is on screen; before that the empty text is
        // sent.
        if (this.captchaInput.isShown() && captcha.length() == 0) {
            SystemUtils.showToast("请输入验证码");
            return;
        }
        SpinningDialog progressDialog = AccountViewUtils.createLoadingDialog(this.context2, "正在轻松注册...");
        // The handler keeps the password so it can pass it on to the success page.
        RegisterResultHandler resultHandler = new RegisterResultHandler(this, progressDialog, password);
        RegisterParams registerParams = new RegisterParams();
        registerParams.setPassword(password);
        registerParams.setCaptcha(captcha);
        AccountActions.signUp(registerParams, resultHandler);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The keyboard is hidden after the base class has released or hidden the page.
        AccountViewUtils.hideKeyboard(passwordInput);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        AccountViewUtils.hideKeyboard(passwordInput);
    }
}
