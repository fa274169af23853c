package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;

/**
 * Pops every open account page; the activity then restores the page below them.
 */
class ReturnToAccountRunnable implements Runnable {

    final AccountChangeCallback callback;

    ReturnToAccountRunnable(AccountChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
    }
}
