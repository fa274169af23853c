package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;

/**
 * Goes back with the pending request count, then re-shows the page manager's top page.
 */
class ReturnToAccountRunnable implements Runnable {

    final AccountChangeCallback callback;

    ReturnToAccountRunnable(AccountChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AccountComponent.getInstance().goBack(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
        callback.outerPage.app.getPageManager().showTop();
    }
}
