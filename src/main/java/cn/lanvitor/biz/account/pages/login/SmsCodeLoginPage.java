/*
 * Dialog page for logging in with a phone number and an SMS code. The phone number arrives only
 * through onLoadData. The send-code button and the login button each validate the phone and
 * captcha input, then hand the phone or a LoginParams to AccountActions with a callback that wraps
 * a loading spinner. A java.util.Timer drives a 60-second resend countdown on its own thread and
 * reaches the views by posting CountdownRunnable to a main-looper Handler. stopCountdown and
 * onRelease tear the countdown down, and the captcha row starts hidden until updateCaptchaAsync
 * changes it.
 */
package cn.lanvitor.biz.account.pages.login;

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
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.account.pages.widget.LoginShortcutBinder;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.Timer;

public class SmsCodeLoginPage extends AccountBasePage implements View.OnClickListener {
	/**
	 * Bound to the main looper so that posts from the timer thread run where the views can be
	 * touched.
	 */
	private final Handler handler;
	EditText smsCodeEdit;
	Button sendCodeButton;
	LinearLayout captchaSection;
	EditText captchaEdit;
	/**
	 * Resend countdown value; stopCountdown puts it back to 60.
	 */
	int secondsLeft = 60;

	/**
	 * Non-null only while a countdown is running; initServices replaces it, and stopCountdown
	 * cancels and clears it.
	 */
	private Timer timer = null;// 定时器

	/**
	 * Set only by onLoadData from a String argument. It otherwise stays empty, which makes login
	 * and sendSmsCode reject it.
	 */
	private String phone = "";

	public SmsCodeLoginPage(Context ctx) {
		super(ctx, R.layout.account_smscode_login_dialog_page);

		viewType = ViewType.TYPE_DIALOG;

		handler = new Handler(Looper.getMainLooper());

		setupViews();
	}

	private void setupViews() {
		// The title, hint and close listener are set only while a login prompt is active and has
		// parameters; otherwise the close button gets no listener here.
		if (LoginFacade.isLoginStarted()) {
			PromptParams params = LoginFacade.getCurrentParams();
			if (params != null) {
				((TextView) findViewById2(R.id.account_dialog_title))
						.setText(params.getButtonText());
				((TextView) findViewById2(R.id.account_login_info))
						.setText(params.getHint());
				findViewById2(R.id.account_dialog_close)
						.setOnClickListener(this);
			}
		}

		findViewById2(R.id.btn_signup).setOnClickListener(this);

		findViewById2(R.id.account_smscodelogin_login_button)
				.setOnClickListener(this);

		sendCodeButton = (Button) findViewById2(R.id.account_smscodelogin_sendsmscode_button);
		sendCodeButton.setOnClickListener(this);

		// Starts the countdown as soon as the page is built, so the send button begins disabled.
		initServices();

		smsCodeEdit = (EditText) findViewById2(R.id.account_smscodelogin_smscode_edittext);
		smsCodeEdit.setOnKeyListener(new ReturnKeyListener(this));

		captchaSection = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
		// Hidden until updateCaptchaAsync shows it; its visibility decides whether a captcha is
		// demanded.
		captchaSection.setVisibility(View.GONE);

		captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);
		captchaEdit.setOnKeyListener(new SmsEnterKeyListener(this));

		setupSmartLogin();
		AccountViewUtils.scheduleKeyboardToggle();
	}

	private void setupSmartLogin() {
		TextView smartLoginView = (TextView) findViewById2(R.id.account_smarticonlogin_textview);
		LoginShortcutBinder shortcutManager = new LoginShortcutBinder(
				smartLoginView);
		shortcutManager.bindUcLogin(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Closing pops this page with the pending requests and reports the not-logged-in state
		// when no account is logged in.
		case R.id.account_dialog_close:
			AccountComponent.getInstance().popPage(
					AccountComponent.getInstance().getPendingRequests());
			if (!app.getAccountManager().isLoggedIn()) {
				AccountComponent.getInstance().notifyAccountState(
						AccountState.UNLOGINED);
			}

			break;

		case R.id.btn_signup:
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(
					PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null),
					3);
			AccountComponent.getInstance().logStat(
					"btn_signup`" + LoginFacade.getChannel() + "``");
			break;

		case R.id.account_smscodelogin_sendsmscode_button:
			// The countdown restarts before sendSmsCode runs its checks.
			initServices();
			sendSmsCode();
			break;
		case R.id.account_smscodelogin_login_button:
			login();
			break;

		default:
			break;
		}
	}

	final void login() {
		// The sign-in stat is logged only when no captcha row is showing and no one is logged in.
		if (!captchaSection.isShown()
				&& !AccountComponent.getInstance().isLogined()) {
			AccountComponent.getInstance().logStat(
					"btn_signin`" + LoginFacade.getChannel() + "``");
		}

		String phone = this.phone;
		if (!AccountUtils.isPhoneNumber(phone)) {
			SystemUtils.showToast("手机号码不正确");
			return;
		}

		String code = smsCodeEdit.getText().toString();

		if (StringUtils.isBlank(code)) {
			SystemUtils.showToast("请输入短信验证码！");
			return;
		}

		// A null captchaEdit reads as an empty token; the token is demanded only while the captcha
		// row is shown.
		String token = captchaEdit == null ? "" : captchaEdit.getText()
				.toString();
		if (captchaSection.isShown() && StringUtils.isEmpty(token)) {
			SystemUtils.showToast("请输入图形验证码！");
			return;
		}

		LoginParams params = new LoginParams();
		params.setAccount(phone);
		params.setLoginType(3);
		// The SMS code goes in the verifyCode slot, with login type 3.
		params.setVerifyCode(code);
		params.setAutoLogin(true);
		params.setRemember(true);
		params.setToken(token);
		params.setLoginChannel(0);
		params.setVerified(false);
		AccountActions.login(params, createLoginTask());
	}

	/**
	 * Creates the loading dialog first, then passes it together with this page to
	 * SmsLoginCallback, which receives the login outcome.
	 */
	private RequestCallback createLoginTask() {
		SpinningDialog spin = AccountViewUtils.createLoadingDialog(context2,
				"正在轻松登录...");
		return new SmsLoginCallback(this, spin);
	}

	/**
	 * Checks the captcha before the phone, which is the reverse of login's order. It then sends
	 * the phone and token through AccountActions.loginWithPassword with an SmsSendCallback that
	 * carries the phone.
	 */
	final void sendSmsCode() {

		String token = captchaEdit == null ? "" : captchaEdit.getText()
				.toString();
		if (captchaSection.isShown() && StringUtils.isEmpty(token)) {
			SystemUtils.showToast("请输入验证码！");
			return;
		}

		String phone = this.phone;
		if (AccountUtils.isPhoneNumber(phone)) {
			AccountActions.loginWithPassword(phone, token,
					createSendCodeTask(phone));
		} else {
			SystemUtils.showToast("请输入正确的手机号码");
		}

	}

	private RequestCallback createSendCodeTask(String userName) {
		SpinningDialog spin = AccountViewUtils.createLoadingDialog(context2,
				"正在发送短信验证码");
		return new SmsSendCallback(this, spin, userName);
	}

	/**
	 * Does the same as the close button; returning true marks the back press as handled.
	 */
	@Override
	public boolean handleBackPressed() {
		AccountComponent.getInstance().popPage(
				AccountComponent.getInstance().getPendingRequests());
		if (!app.getAccountManager().isLoggedIn()) {
			AccountComponent.getInstance().notifyAccountState(
					AccountState.UNLOGINED);
		}
		return true;

	}

	/**
	 * Called from the timer thread; CountdownRunnable then runs on the main thread.
	 */
	final void postCountdownUpdate() {
		handler.post(new CountdownRunnable(this));
	}

	// 禁用发送按钮并开始倒计时
	public void initServices() {
		// Any older timer is stopped first so that only one ticks. Stopping it briefly re-enables
		// the button before it is disabled again below.
		if (timer != null) {
			stopCountdown();
		}

		sendCodeButton.setEnabled(false);
		timer = new Timer();
		// The first run has no delay, and later runs follow a one-second fixed-delay period.
		timer.schedule(new CountdownTask(this), 0, 1000);
	}

	// 停止定时器
	public void stopCountdown() {
		// Does nothing when no countdown is running, so it can be called repeatedly.
		if (timer != null) {
			timer.cancel();
			timer = null;
			secondsLeft = 60;
			sendCodeButton.setText("重新发送");
			sendCodeButton.setEnabled(true);
		}
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
		String phone = "";

		// Only a String argument replaces the stored phone; any other data keeps the previous
		// value.
		if (data instanceof String) {
			this.phone = (String) data;
			phone = this.phone;
		}

		if (phone.length() == 11) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
		}

	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Stops the timer, then drops any countdown posts still queued on the handler so that none
		// run after release.
		stopCountdown();
		handler.removeCallbacksAndMessages(null);
		AccountViewUtils.hideKeyboard(smsCodeEdit);
	}

	/**
	 * 隐藏软键盘
	 */
	@Override
	public void onHidden() {
		super.onHidden();
		AccountViewUtils.hideKeyboard(smsCodeEdit);
	}

	/**
	 * Hands the captcha-row change, with the requested visibility, to TaskExecutor.runOnUiThread.
	 */
	void updateCaptchaAsync(boolean toVisible) {
		TaskExecutor.runOnUiThread(new ShowSmsLoginViewRunnable(this, toVisible));
	}

}
