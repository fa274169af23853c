/*
 * Carries the end of a logout back to the UI: onDone posts a ReturnToAccountRunnable to the UI
 * thread, which pops the account pages.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.SimpleCallback;
import cn.lanvitor.lib.task.TaskExecutor;

class AccountChangeCallback implements SimpleCallback {

    final AccountManagerPage outerPage;

    AccountChangeCallback(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public void onDone() {
        TaskExecutor.runOnUiThread(new ReturnToAccountRunnable(this));
    }
}
