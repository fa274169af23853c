package cn.lanvitor.biz.account;

import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.common.ResultCode;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;

class InitCallback implements RequestCallback {

	final AccountComponent account;
	final boolean autoLogin;

	InitCallback(AccountComponent account, boolean autologin) {
		this.account = account;
		this.autoLogin = autologin;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(Object result, Object msg) {
		// result must be a ResultCode and msg a String, or the casts throw.
		handleResult((ResultCode) result, (String) msg);
	}

	@Override
	public void onFinish() {
	}

	public void handleResult(ResultCode result, String msg) {
		// A null result throws here. Codes other than FAIL and SUCC post no state.
		switch (result) {
		case FAIL:
			account.notifyAccountState(AccountState.UNINITED);
			AccountLogger.debug("AccountComponent", "getInitCallback", msg);
			break;

		case SUCC:
			// On a first login or a plain init, INITED then UNLOGINED are posted. An auto-login
			// init that succeeds starts the auto login, which posts its own states.
			if (LoginPrefs.isFirstLogin()) {
				account.notifyAccountState(AccountState.INITED);
				account.notifyAccountState(AccountState.UNLOGINED);
			} else if (!autoLogin) {
				account.notifyAccountState(AccountState.INITED);
				account.notifyAccountState(AccountState.UNLOGINED);
			} else {
				account.autoLogin();
			}
			break;
		}
	}

}
