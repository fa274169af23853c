package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

/**
 * 确认弹窗点击处理
 */
class ConfirmDialogListener implements MessageBoxCallback {
    final int index;
    final AccountItemHandler owner;

    ConfirmDialogListener(AccountItemHandler accountItemHandler, int i) {
        this.owner = accountItemHandler;
        this.index = i;
    }

    @Override
    public void onFirstConfirmed(boolean confirmed) {

    }

    @Override
    public void onSecondConfirmed(boolean confirmed) {
        // The second button (确认) removes the row at the captured index from both lists. The
        // first button (取消) does nothing.
        owner.page.deleteHistoryItem(this.owner.accounts, index, owner.items);
    }
}
