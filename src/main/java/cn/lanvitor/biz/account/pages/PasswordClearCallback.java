/*
 * Context-menu callback for the password field that turns saved-password mode off in onStart and
 * again in onSuccess; onFailure leaves it alone.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.StagedCallback;

class PasswordClearCallback implements StagedCallback {
    final UcidLoginPage page;

    PasswordClearCallback(UcidLoginPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess() {
        page.setPasswordMode(false);
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onStart() {
        page.setPasswordMode(false);
    }
}
