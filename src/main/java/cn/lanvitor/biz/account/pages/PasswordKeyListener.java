/*
 * Submits the change-password form on the first Enter key-down in the confirm field. It ignores
 * other keys, repeats and key-ups, and always returns false, so the key is never consumed.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class PasswordKeyListener implements View.OnKeyListener {
   final ChangePasswordPage page;

   PasswordKeyListener(ChangePasswordPage page) {
      this.page = page;
   }

   public boolean onKey(View view, int keyCode, KeyEvent event) {
      if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
         int eventKeyCode = event.getKeyCode();
         switch(eventKeyCode) {
         // There is no break: after submitting, control falls into default and returns false.
         case KeyEvent.KEYCODE_ENTER:
            this.page.submitChange();
         default:
            return false;
         }
      } else {
         return false;
      }
   }
}
