/*
 * Runs the logout that AccountComponent.logout queues on TaskExecutor. In order, it resets the
 * retry count and follow data, logs out through the account manager, dismisses the loading dialog,
 * then calls the optional listener.
 */
package cn.lanvitor.biz.account;

import android.content.Context;

import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.SimpleCallback;
import cn.lanvitor.biz.base.ui.SpinningDialog;

class LogoutTask implements Runnable {

	final AccountComponent account;
	final Context context;
	final SpinningDialog dialog;
	final SimpleCallback listener;

	LogoutTask(AccountComponent account, Context context, SpinningDialog dialog, SimpleCallback listener) {
		this.account = account;
		this.context = context;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void run() {
		account.clearLoginData(context);
		account.app.getAccountManager().logout();
		// The dialog closes only after logout returns, so the spinner covers the whole logout.
		AccountViewUtils.dismissDialog(dialog);
		// The listener may be null; the logout still completes without it.
		if (listener != null) {
			listener.onDone();
		}
	}

}
