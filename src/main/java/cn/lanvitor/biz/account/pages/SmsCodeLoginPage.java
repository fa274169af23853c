/*
 * Runs the second step of phone login: the page receives the phone number as load data, shows it
 * masked, and logs in with the SMS code the user types plus an optional captcha. The code-send
 * countdown starts as soon as the views are built, and the send button restarts it and requests a
 * new code through AccountActions.loginWithPassword. A java.util.Timer fires UpdateTimerTask each
 * second on the Timer's own thread, while updateCountdown hands CountdownTask to the main thread
 * through mainHandler. Results go to LoginResultHandler2 and SmsSendResultHandler, each given a
 * loading dialog.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.widget.SmartIconLoginPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.Timer;

public class SmsCodeLoginPage extends AccountBasePage implements View.OnClickListener {

    /**
     * Seconds left on the send-button countdown; stopCountdown resets it to 60.
     */
    int countdownSeconds = 60;

    /**
     * Non-null only while a countdown runs; startCountdown and stopCountdown use it as the running
     * flag.
     */
    private Timer countdownTimer = null;

    private String phoneNumber = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Button sendCodeButton;

    EditText smsCodeEditText;

    /**
     * Hidden at start; whether it is shown decides if a captcha is required and if the signin stat
     * is logged.
     */
    LinearLayout captchaLayout;

    private EditText captchaEditText;

    public SmsCodeLoginPage(Context context) {
        super(context, R.layout.account_smscode_login_page);
        initViews();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        if (data instanceof String) {
            this.phoneNumber = (String) data;
        }
        String mobile = this.phoneNumber;
        // Only an 11-character number is masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901"; any other length is shown as is.
        if (mobile.length() == 11) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        String format = String.format("正在向 %s 发送验证码", new Object[]{mobile});
        TextView textView = (TextView) findViewById2(R.id.account_smscodelogin_sendsmscodehint_textview);
        textView.setText(format);
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setText("手机号登录");
        // 8 and 0 are View.GONE and View.VISIBLE: the message line is hidden, and the header's
        // extra button is shown as the register entry.
        findViewById2(R.id.account_smscode_login_msg_textview).setVisibility(8);
        findViewById2(R.id.hideBtn).setVisibility(0);

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.hideBtn).setOnClickListener(this);
        findViewById2(R.id.account_smscodelogin_login_button).setOnClickListener(this);

        this.sendCodeButton = (Button) findViewById2(R.id.account_smscodelogin_sendsmscode_button);
        this.sendCodeButton.setOnClickListener(this);
        // Needs sendCodeButton assigned first, since startCountdown disables it; the button is
        // disabled as soon as the page is built.
        startCountdown();
        this.smsCodeEditText = (EditText) findViewById2(R.id.account_smscodelogin_smscode_edittext);
        this.smsCodeEditText.setOnKeyListener(new SmsLoginEnterListener(this));
        this.captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        this.captchaLayout.setVisibility(8);
        this.captchaEditText = (EditText) findViewById2(R.id.account_captcha_edittext);
        this.captchaEditText.setOnKeyListener(new CaptchaEnterListener(this));
        initSmartLogin();
        AccountViewUtils.scheduleKeyboardToggle();
    }

    private void initSmartLogin() {
        LinearLayout smartIcon = (LinearLayout) findViewById2(R.id.account_smarticonlogin_linearlayout);
        SmartIconLoginPanel panel = new SmartIconLoginPanel(smartIcon);
        panel.bindDefaultUcLogin();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                this.eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
                return;
            case R.id.hideBtn:
                this.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
                AccountComponent.getInstance().logStat("btn_signup`" + LoginFacade.getChannel() + "``");
                return;
            case R.id.account_smscodelogin_sendsmscode_button:
                // The countdown restarts before sendSmsCode validates, so it also runs when a
                // check fails and no code is sent.
                startCountdown();
                sendSmsCode();
                return;
            case R.id.account_smscodelogin_login_button:
                submitLogin();
                return;
            default:
                return;
        }
    }

    /**
     * Shared by the login button, SmsLoginEnterListener and CaptchaEnterListener. The checks run
     * in the order phone number, SMS code, then captcha (only while captchaLayout is shown); the
     * first failure shows a toast and returns without a request.
     */
    void submitLogin() {
        String mobilePhone = this.phoneNumber;
        // Logged before validation, so attempts that then fail are counted too; logged only when
        // no captcha is shown and no one is logged in.
        if (!this.captchaLayout.isShown() && !AccountComponent.getInstance().isLogined()) {
            AccountComponent.getInstance().logStat("btn_signin`" + LoginFacade.getChannel() + "``");
        }
        if (!AccountUtils.isPhoneNumber(mobilePhone)) {
            SystemUtils.showToast("手机号码不正确");
            return;
        }
        String smsCode = this.smsCodeEditText.getText().toString();
        if (StringUtils.isBlank(smsCode)) {
            SystemUtils.showToast("请输入短信验证码！");
            return;
        }
        String captcha = "";
        if (this.captchaEditText != null) {
            captcha = this.captchaEditText.getText().toString();
        }
        if (this.captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtils.showToast("请输入图形验证码！");
            return;
        }
        // Login type 3 carries the SMS code in the verifyCode field and the captcha in the token
        // field.
        LoginParams params = new LoginParams();
        params.setAccount(mobilePhone);
        params.setLoginType(3);
        params.setVerifyCode(smsCode);
        params.setAutoLogin(true);
        params.setRemember(true);
        params.setToken(captcha);
        params.setLoginChannel(0);
        params.setVerified(false);
        AccountActions.login(params, buildLoginCallback());
    }

    private RequestCallback buildLoginCallback() {
        SpinningDialog dialog = AccountViewUtils.createLoadingDialog(this.context2, "正在轻松登录...");
        return new LoginResultHandler2(this, dialog);
    }

    /**
     * Checks the captcha before the phone number, the reverse of submitLogin, then requests the
     * code for the loaded number with the captcha, which may be empty.
     */
    private void sendSmsCode() {
        String captcha = "";
        if (this.captchaEditText != null) {
            captcha = this.captchaEditText.getText().toString();
        }
        if (this.captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtils.showToast("请输入验证码！");
            return;
        }
        String targetPhone = this.phoneNumber;
        if (AccountUtils.isPhoneNumber(targetPhone)) {
            AccountActions.loginWithPassword(targetPhone, captcha, buildSmsCallback(targetPhone));
        } else {
            SystemUtils.showToast("请输入正确的手机号码");
        }
    }

    /**
     * SmsSendResultHandler gets the page, its loading dialog and the number the code was requested
     * for.
     */
    private RequestCallback buildSmsCallback(String targetPhone) {
        SpinningDialog dialog = AccountViewUtils.createLoadingDialog(this.context2, "正在发送短信验证码");
        return new SmsSendResultHandler(this, dialog, targetPhone);
    }

    @Override
    public boolean handleBackPressed() {
        this.eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
        return true;
    }

    /**
     * Posts a CountdownTask to mainHandler, so it runs on the UI thread whichever thread calls
     * this.
     */
    final void updateCountdown() {
        this.mainHandler.post(new CountdownTask(this));
    }

    /**
     * A running timer is stopped first, which briefly re-enables the button and resets the count
     * to 60. The button is then disabled again, and a fresh Timer fires UpdateTimerTask at once
     * and then every 1000 ms.
     */
    public void startCountdown() {
        if (this.countdownTimer != null) {
            stopCountdown();
        }
        this.sendCodeButton.setEnabled(false);
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new UpdateTimerTask(this), 0, 1000);
    }

    /**
     * Does nothing without a timer; otherwise it cancels the timer, resets the count to 60 and
     * re-enables the button with its resend label.
     */
    public void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
            this.countdownSeconds = 60;
            this.sendCodeButton.setText("重新发送");
            this.sendCodeButton.setEnabled(true);
        }
    }

    /**
     * Stops the countdown and hides the keyboard on release.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        stopCountdown();
        // Drops any CountdownTask already posted, so none touches the views after release.
        this.mainHandler.removeCallbacksAndMessages(null);
        AccountViewUtils.hideKeyboard(this.smsCodeEditText);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        AccountViewUtils.hideKeyboard(this.smsCodeEditText);
    }
}
