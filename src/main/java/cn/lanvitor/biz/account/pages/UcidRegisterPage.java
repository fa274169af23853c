/*
 * Registration page that takes a password and, when required, a captcha, and sends a sign-up
 * request. The register button and Enter in the password field both call submitRegister, which
 * validates the input, creates a loading dialog and hands it with the password to
 * RegisterCallback. The captcha section starts hidden, and RegisterCallback reveals it through a
 * CaptchaPanel after a captcha error code. The keyboard is hidden whenever the page is released or
 * hidden.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.core.common.vo.RegisterParams;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;

public class UcidRegisterPage extends AccountBasePage implements View.OnClickListener{
	/**
	 * Package-visible so RegisterCallback can build its CaptchaPanel on this section.
	 */
	LinearLayout captchaSection;
	private EditText passwordEdit = null;
	private EditText captchaEdit;

	public UcidRegisterPage(Context context) {
		super(context, R.layout.account_ucid_register_page);
		initServices();
		AccountViewUtils.scheduleKeyboardToggle();
	}

	private void initServices() {
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("注册UC号");
		findViewById2(R.id.hideBtn).setVisibility(View.GONE);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.account_ucidregister_register_button).setOnClickListener(this);
		passwordEdit = (EditText) findViewById2(R.id.account_ucidregister_password_edittext);
		passwordEdit.setOnKeyListener(new EnterKeyListener(this));
		captchaSection = (LinearLayout)findViewById2(R.id.account_section_captcha_linearlayout);
		captchaSection.setVisibility(View.GONE);
		captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.account_ucidregister_register_button:
			submitRegister();
			break;
		}
	}

	/**
	 * Package-visible so EnterKeyListener can call it; it returns early with a toast on invalid
	 * input and sends no request then.
	 */
	final void submitRegister() {
		final String password = passwordEdit.getText().toString();
		String captcha = captchaEdit.getText().toString();
		// A blank password or one failing isValidPassword is rejected with a toast asking for 6 to
		// 20 characters.
		if (StringUtils.isBlank(password)
				|| (!AccountViewUtils.isValidPassword(password))) {
			app.showAccountToast("密码要求6~20位之间", null, R.drawable.toast_icon_sigh, 0,
					Gravity.CENTER);
			return;
		}
		// The captcha is demanded only while its field is shown, so the first attempt is sent with
		// an empty captcha.
		if (captchaEdit.isShown() && captcha.length() == 0) {
			app.showAccountToast("请输入验证码", null, R.drawable.toast_icon_sigh, 0,
					Gravity.CENTER);
			return;
		}
		SpinningDialog loading = AccountViewUtils.createLoadingDialog(
				context2, "正在轻松注册...");
		// The password also goes to the callback so the success page can show it beside the new
		// ucid.
		RegisterCallback callback = new RegisterCallback(this, loading, password);
		RegisterParams params = new RegisterParams();
		params.setPassword(password);
		params.setCaptcha(captcha);
		AccountActions.signUp(params, callback);
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public void onRelease() {
		super.onRelease();
		AccountViewUtils.hideKeyboard(this.passwordEdit);
	}

	@Override
	public void onHidden() {
		super.onHidden();
		AccountViewUtils.hideKeyboard(this.passwordEdit);
	}

}
