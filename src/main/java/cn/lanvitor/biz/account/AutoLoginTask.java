/*
 * Runnable that AccountComponent.autoLogin queues on TaskExecutor; it only calls
 * LoginFacade.startAutoLogin.
 */
package cn.lanvitor.biz.account;

import cn.lanvitor.biz.account.core.LoginFacade;

class AutoLoginTask implements Runnable {

	final AccountComponent account;

	AutoLoginTask(AccountComponent account) {
		this.account = account;
	}

	@Override
	public void run() {
		LoginFacade.startAutoLogin();
	}

}
