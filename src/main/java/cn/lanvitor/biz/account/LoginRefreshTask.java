/*
 * Timer task that makes a single background login attempt for its AccountManager.
 */
package cn.lanvitor.biz.account;

import java.util.TimerTask;

class LoginRefreshTask extends TimerTask {
    final AccountManager manager;

    LoginRefreshTask(AccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.tryBackgroundLogin();
    }
}
