/*
 * Page shown after a successful registration. onLoadData fills the account and password fields
 * from the JSON posted by RegisterCallback and keeps both values, and the login button signs in
 * with them through LoginCallback. A licence link switches to the terms page, and back posts a
 * sliding-menu rebound.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

public class UcidRegisterSuccPage extends AccountBasePage implements
		View.OnClickListener {
	private String ucid;
	private String password;

	public UcidRegisterSuccPage(Context context) {
		super(context, R.layout.account_ucid_registersucc_page);
		initServices();
	}

	private void initServices() {
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("注册成功");
		findViewById2(R.id.hideBtn).setVisibility(View.GONE);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.account_ucidregistersucc_login_button)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidregistersucc_licence_textview).setOnClickListener(this);
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
		// data must be a JSONObject with string keys ucid and password; if one is missing
		// getString throws, the error is printed, and any value already read stays stored.
		JSONObject jsonObject = (JSONObject) data;
		try {
			ucid = jsonObject.getString("ucid");
			password = jsonObject.getString("password");
			((EditText) findViewById2(R.id.account_ucidregistersucc_account_edittext))
					.setText(ucid);
			((EditText) findViewById2(R.id.account_ucidregistersucc_password_edittext))
					.setText(password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.account_ucidregistersucc_login_button:
			submitLogin();
			break;
		case R.id.account_ucidregistersucc_licence_textview:
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_LICENCE, null),
					3);
			break;
		}
	}

	private void submitLogin() {
		// The sign-in statistic is logged only while not logged in, and before the credential
		// check, so a click without credentials is still counted.
		if (!AccountComponent.getInstance().isLogined()) {
            AccountComponent.getInstance().logStat("btn_signin`" + LoginFacade.getChannel() + "``");
		}
		// Without both a non-empty ucid and password, e.g. before onLoadData has run, the click
		// sends nothing.
		if (ucid == null || password == null || ucid.length() <= 0 || password.length() <= 0) {
			return;
		}
		SpinningDialog loading = AccountViewUtils.createLoadingDialog(
				context2, "正在轻松登录...");
		LoginCallback loginCallback = new LoginCallback(this, loading);
		LoginParams params = new LoginParams();
		params.setAccount(ucid);
		// The stored credentials are sent with login type and channel 0, automatic login and
		// remember enabled, and no token.
		params.setLoginType(0);
		params.setPassword(password);
		params.setAutoLogin(true);
		params.setRemember(true);
		params.setToken(null);
		params.setLoginChannel(0);
		AccountActions.login(params, loginCallback);
	}
}
