/*
 * Submits the ticket login page only on the first Enter press in the phone field; repeats and key
 * releases are ignored, and returning false leaves the key to the field.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class TicketPhoneKeyListener implements View.OnKeyListener {
   final TicketLoginPage page;

   TicketPhoneKeyListener(TicketLoginPage page) {
      this.page = page;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
         this.page.submitLogin();
      }

      return false;
   }
}
