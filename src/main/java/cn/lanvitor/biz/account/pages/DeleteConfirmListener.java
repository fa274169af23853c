/*
 * Callback for the delete-account message box: the second button removes the history entry at the
 * stored position through the page, and the first does nothing.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class DeleteConfirmListener implements MessageBoxCallback {
	final AccountListHandler handler;
	final int position;

	DeleteConfirmListener(AccountListHandler handler, int position) {
		this.handler = handler;
		this.position = position;
	}

	@Override
	public void onSecondConfirmed(boolean z) {
		handler.page.removeHistoryItem(handler.accountInfos, position,
				handler.items);
	}

	@Override
	public void onFirstConfirmed(boolean z) {

	}
}
