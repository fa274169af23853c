/*
 * Takes the login page out of saved-password mode when a staged operation starts and when it
 * succeeds; failure leaves the mode unchanged.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.common.StagedCallback;

/**
 * 回调时将使用用户名的状态重置为false
 */
class PageLifecycleListener implements StagedCallback {
    final UcidLoginPage page;

    PageLifecycleListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public void onSuccess() {
        this.page.setUsingUsername(false);
    }

    @Override
    public void onStart() {
        this.page.setUsingUsername(false);
    }

    @Override
    public void onFailure() {
    }
}
