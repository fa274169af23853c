/*
 * Handles the two events raised from the login page's account-history list. Event 0 asks, through
 * a confirmation dialog, to delete the row at the given index, and event 1 copies that row's
 * account into the phone field and collapses the list. It keeps the page and the two collections
 * it was built with: it reads display names from accounts and AccountInfo values from items. It
 * passes all three on to ConfirmDeleteCallback, so the row is deleted only after the user
 * confirms.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.ResultListener;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AccountListCallback implements ResultListener {
   final TicketLoginPage page;
   final ArrayList accounts;
   final List items;

   AccountListCallback(TicketLoginPage page, ArrayList accounts, List items) {
      this.page = page;
      this.accounts = accounts;
      this.items = items;
   }

   public void onResult(Object event, Object data) {
      this.handleAccountEvent((Integer)event, data);
   }

   public void handleAccountEvent(Integer event, Object data) {
      switch(event.intValue()) {
      case 0:
         int deleteIndex = ((Integer)data).intValue();
         // The name shown in the prompt comes from the map stored at deleteIndex in accounts,
         // under Integer key 1. Data that is not an Integer, or an index out of range, throws
         // here.
         String message = String.format("确定要删除账号%s?", new Object[]{(String)((HashMap)this.accounts.get(deleteIndex)).get(Integer.valueOf(1))});
         // The page's dialog is created lazily and then reused, so each delete prompt sets its
         // title, buttons, message and listener again.
         if(this.page.loadingDialog == null) {
            this.page.loadingDialog = new MessageBoxDialog(this.page.context2);
         }

         this.page.loadingDialog.setTitle("温馨提示");
         this.page.loadingDialog.setFirstButtonText("取消");
         this.page.loadingDialog.setSecondButtonText("确认");
         MessageBoxDialog dialog = this.page.loadingDialog;
         int messageLength = message.length();
         int color = this.page.app.getResources().getColor(R.color.light_gray6);
         // Passes the message's full length together with the light_gray6 resource color.
         dialog.setMessageColorSpan(message, messageLength, color);
         // The listener captures deleteIndex, so confirming removes the tapped row even though the
         // dialog is shared.
         this.page.loadingDialog.setListener(new ConfirmDeleteCallback(this, deleteIndex));
         this.page.loadingDialog.showWithOptions(true, false);
         break;
      case 1:
         int selectedIndex = ((Integer)data).intValue();
         AccountInfo account = (AccountInfo)this.items.get(selectedIndex);
         this.page.phoneEditText.setText(account.getAccount());
         boolean expanded;
         // Flips the static expanded flag. The list is then hidden (8 is View.GONE), its reference
         // is cleared and the arrow is reset to point down.
         if(TicketLoginPage.historyExpanded) {
            expanded = false;
         } else {
            expanded = true;
         }

         TicketLoginPage.historyExpanded = expanded;
         this.page.historyListView.setVisibility(8);
         this.page.historyList = null;
         this.page.arrowImage.setImageDrawable(this.page.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
         break;
      default:
         break;
      }

   }
}
