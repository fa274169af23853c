/*
 * Handles the answer to the confirmation box for deleting one history row. The second button
 * removes the account at the stored position, and the first button does nothing.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class ConfirmDeleteCallback implements MessageBoxCallback{
	
	final HistoryItemCallback callback;
	final int position;
	
	ConfirmDeleteCallback(HistoryItemCallback cb,int pos) {
		callback=cb;
		position=pos;
	}
	
	@Override
	public void onSecondConfirmed(boolean start){
		callback.dialog.removeHistoryItem(callback.items,position,callback.historyAccounts);
	}
	
	@Override
	public void onFirstConfirmed(boolean start) {

	}
}
