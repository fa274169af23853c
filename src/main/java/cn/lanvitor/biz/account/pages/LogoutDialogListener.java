/*
 * Listens to the logout confirmation dialog: the first button (cancel) does nothing, and the
 * second calls the page's logout.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class LogoutDialogListener implements MessageBoxCallback {

    final AccountManagerPage outerPage;

    LogoutDialogListener(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public void onFirstConfirmed(boolean z) {
    }

    @Override
    public void onSecondConfirmed(boolean z) {
        outerPage.logout();
    }
}
