/*
 * Receives actions from the login history adapter. Code 0 with a row position asks for
 * confirmation before that account is deleted. Code 1 with a position puts that account in the
 * phone field and collapses the list. items and historyAccounts are the parallel lists built in
 * toggleHistory, so one position indexes both. ConfirmDeleteCallback hands the same lists back to
 * the dialog for removal.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.ResultListener;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class HistoryItemCallback implements ResultListener {

	/**
	 * Accounts in the same order as the rows in items.
	 */
	final List<AccountInfo> historyAccounts;
	/**
	 * Row maps as built by toggleHistory: key 1 holds the account, key 2 the remark, key 3 the
	 * selected flag.
	 */
	final ArrayList<HashMap<Integer, Object>> items;
	
	final TicketLoginDialog dialog;
	
	HistoryItemCallback(TicketLoginDialog dlg, ArrayList<HashMap<Integer, Object>> itemlink, List<AccountInfo> acctsink){
		dialog = dlg;
		items = itemlink;
		historyAccounts = acctsink;				
	}
	
	@Override
	public void onResult(Object retCode, Object retObj) {
		// retCode is the action code and retObj is the row position; both casts assume the adapter
		// passes those types.
		handleAction((Integer)retCode, retObj);
	}
    
    public void handleAction(Integer action, Object tag) {
		switch(action){
		
		//ask before deleting one item
		case 0: {
			
		    int position = (Integer) tag;

			final String user = (String) items.get(position).get(1);

			String message = String.format("确定要删除账号%s?", user);
			
			// One confirmation box is created lazily and reused. Each request resets its title,
			// buttons, message and listener, so an earlier row's listener cannot fire.
			if(dialog.confirmDialog==null){
				dialog.confirmDialog=new MessageBoxDialog(dialog.context2);
			}
			dialog.confirmDialog.setTitle("温馨提示");
			dialog.confirmDialog.setFirstButtonText("取消");
			dialog.confirmDialog.setSecondButtonText("确认");
			dialog.confirmDialog.setMessageColorSpan(message, message.length(), dialog.app.getResources().getColor(R.color.light_gray6));
			// The listener keeps this callback and position, so confirming deletes the row that
			// was tapped.
			dialog.confirmDialog.setListener(new ConfirmDeleteCallback(this, position));
			dialog.confirmDialog.showWithOptions(true, false);
		}
			break;
			
			//select one item
		case 1: {
			
            int pos    = (Integer) tag;
            AccountInfo account=historyAccounts.get(pos);

            dialog.phoneEdit.setText(account.getAccount());

            // shrink the history list
            TicketLoginDialog.historyExpanded = !TicketLoginDialog.historyExpanded;
            // Besides hiding the list, the cached history is dropped, so the next expand reloads
            // it from storage. The flag above is flipped rather than cleared: an expanded list
            // (true) becomes false.
            dialog.historyList.setVisibility(View.GONE);
            dialog.history=null;
            

            // set the arrow down
            dialog.historyArrow.setImageDrawable(dialog.context2.getResources().getDrawable(
                            R.drawable.account_img_arrow_down));
		}
            break;
		}
	}
}
