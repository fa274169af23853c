package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for the delete prompt. It keeps the row index captured when the prompt was opened.
 */
class ConfirmDeleteCallback implements MessageBoxCallback {
   final AccountListCallback outer;
   final int index;

   ConfirmDeleteCallback(AccountListCallback outer, int index) {
      this.outer = outer;
      this.index = index;
   }

   /**
    * The first button (取消) does nothing.
    */
   public void onFirstConfirmed(boolean checked) {
   }

   /**
    * The second button (确认) deletes the row at the captured index.
    */
   public void onSecondConfirmed(boolean checked) {
      AccountListCallback listCallback = this.outer;
      TicketLoginPage page = listCallback.page;
      ArrayList accounts = listCallback.accounts;
      int position = this.index;
      List items = listCallback.items;
      page.deleteHistoryItem(accounts, position, items);
   }
}
