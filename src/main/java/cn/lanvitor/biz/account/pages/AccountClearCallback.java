/*
 * Context-menu callback for the account field that empties the password field both in onStart and
 * in onSuccess; onFailure does nothing.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.StagedCallback;

class AccountClearCallback implements StagedCallback {
    final UcidLoginPage page;

    AccountClearCallback(UcidLoginPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess() {
        page.passwordEdit.setText("");
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onStart() {
        page.passwordEdit.setText("");
    }
}
