/*
 * Dialog page where the user enters a phone number, plus a captcha when one is requested, to send
 * an SMS code. Construction sets the title and hint from the current login prompt, the click
 * listeners, Enter-key listeners on both inputs and the shortcut login link, and hides the captcha
 * section. submitSmsCode validates the inputs and sends the request with a SmsCodeSendCallback,
 * which moves on to the SMS-code login dialog or reacts to the error code. onLoadData fills the
 * phone number from a String, or from a JSONObject that can also ask for the captcha section.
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
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.pages.widget.LoginShortcutBinder;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

import org.json.JSONObject;

public class SmsCodeSendPage extends AccountBasePage implements View.OnClickListener {

    private EditText captchaEdit;
    EditText phoneEdit;
    /**
     * Package-visible so SmsCodeSendCallback can build a CaptchaPanel over it.
     */
    LinearLayout captchaLayout;

    public SmsCodeSendPage(Context context) {
        super(context, R.layout.account_smscode_send_dialog_page);
        viewType = ViewType.TYPE_DIALOG;

        initServices();
    }

    private void initServices() {
        // Title, hint and the close button's listener are set only while a login has been started
        // with non-null prompt params; otherwise the close button gets no listener and the title
        // keeps its layout text.
        if (LoginFacade.isLoginStarted()) {
            PromptParams currLoginRequest = LoginFacade
                    .getCurrentParams();
            if (currLoginRequest != null) {
                // set dialog title
                ((TextView) findViewById2(R.id.account_dialog_title))
                        .setText(currLoginRequest.getButtonText());
                // set login hint text
                ((TextView) findViewById2(R.id.account_login_info))
                        .setText(currLoginRequest.getHint());
                // set dialog close listener
                findViewById2(R.id.account_dialog_close).setOnClickListener(
                        this);
            }
        }

        // set listeners
        findViewById2(R.id.btn_signup).setOnClickListener(this);
        findViewById2(R.id.account_smscode_submit_button).setOnClickListener(
                this);

        initSmartLogin();

        // hide captcha area by default
        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // Starts hidden; submitSmsCode uses isShown to decide whether a captcha is required, and
        // onLoadData shows the section on request.
        captchaLayout.setVisibility(View.GONE);

        phoneEdit = (EditText) findViewById2(R.id.account_smscodesend_phonenum_edittext);
        captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);

        // Enter on either field runs the same submitSmsCode as the submit button.
        phoneEdit.setOnKeyListener(new PhoneKeyListener(this));

        captchaEdit.setOnKeyListener(new CaptchaKeyListener2(this));

        AccountViewUtils.scheduleKeyboardToggle();
    }

    private void initSmartLogin() {
        TextView txtView = (TextView) findViewById2(R.id.account_smarticonlogin_textview);

        new LoginShortcutBinder(txtView).bindUcLogin(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // This case fires only when initServices attached the close listener, that is, when a
        // login prompt was present.
        case R.id.account_dialog_close: {
            // close dialog
            AccountComponent
                    .getInstance()
                    .popPage(AccountComponent.getInstance().getPendingRequests());
            if (!app.getAccountManager().isLoggedIn())
                AccountComponent.getInstance().notifyAccountState(
                        AccountState.UNLOGINED);
            break;
        }

        case R.id.btn_signup: // ucid注册
            eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(
                    PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null),
                    3);
            // The stat uses the same backquote format as RegisterSuccessPage; for example, channel
            // abc gives btn_signup`abc``.
            AccountComponent.getInstance()
                    .logStat("btn_signup`" + LoginFacade.getChannel() + "``");
            break;

        case R.id.account_smscode_submit_button: {
            submitSmsCode();
            break;
        }
        }
    }

    /**
     * Package-private so the key listeners can call it. The checks run in order: a visible captcha
     * section with an empty captcha stops with a toast before the phone number is looked at, then
     * an invalid number gets its own toast, and only a valid number starts the request.
     */
    final void submitSmsCode() {
        String phoneNum = phoneEdit.getText().toString();
        // Falls back to empty text when there is no captcha field.
        String captcha = captchaEdit == null ? "" : captchaEdit.getText()
                .toString();
        // For example, with the section shown and the captcha blank, the captcha toast appears
        // even if the phone number is also invalid.
        if (captchaLayout.isShown() && StringUtils.isEmpty(captcha))
            SystemUtils.showToast("请输入验证码！");
        else if (AccountUtils.isPhoneNumber(phoneNum)) {
            SpinningDialog loadingDialog = AccountViewUtils
                    .createLoadingDialog(context2, "正在发送短信验证码");
            // The captcha is sent even when its section is hidden, and the callback keeps the
            // exact phone text so the next page gets what was sent.
            AccountActions.loginWithPassword(phoneNum, captcha, new SmsCodeSendCallback(this, loadingDialog, phoneNum));
        }
        else {
            SystemUtils.showToast("请输入正确的手机号码");
        }
    }

    /**
     * A String is taken as the phone number. A JSONObject supplies phonenum and isNeedCaptcha,
     * where a missing phonenum becomes an empty string and a missing flag becomes false, as
     * optString and optBoolean return. Any other type, or null, goes straight to the focus step.
     */
    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        if (data != null && data instanceof String) {
            this.phoneEdit.setText((String) data);
        }
        if (data != null && data instanceof JSONObject) {
            JSONObject dataObj = (JSONObject) data;
            AccountLogger.debug(
                    "AccountSMSCodeSendPage", "onShown", dataObj.toString());

            String phoneNum = dataObj.optString("phonenum");
            boolean isNeedCaptcha = dataObj.optBoolean("isNeedCaptcha");
            this.phoneEdit.setText(phoneNum);
            // Shows the section and asks a new CaptchaPanel to refresh the captcha for this
            // number; the panel itself is not kept.
            if (isNeedCaptcha) {
                captchaLayout.setVisibility(View.VISIBLE);
                // refresh captcha area
                CaptchaPanel captchaComp = new CaptchaPanel(
                        captchaLayout, phoneNum,
                        AccountAction.SendSmsCode);
                captchaComp.refreshCaptcha(
                        phoneNum, null);
            }
        }

        // Focus goes to the phone field whatever data was given.
        this.phoneEdit.setFocusable(true);
        this.phoneEdit.setFocusableInTouchMode(true);
        this.phoneEdit.requestFocus();
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // The keyboard is hidden after the base class's own release step, and onHidden does the
        // same below.
        AccountViewUtils.hideKeyboard(this.phoneEdit);
    }

    @Override
    public void onHidden() {
        super.onHidden();

        AccountViewUtils.hideKeyboard(this.phoneEdit);
    }

    /**
     * Back acts like the close button, even when the close button has no listener, and returns
     * true so the press is consumed here.
     */
    @Override
    public boolean handleBackPressed() {
        // close dialog
        AccountComponent
                .getInstance()
                .popPage(AccountComponent.getInstance().getPendingRequests());
        if (!app.getAccountManager().isLoggedIn())
            AccountComponent.getInstance().notifyAccountState(
                    AccountState.UNLOGINED);
        return true;
    }

}
