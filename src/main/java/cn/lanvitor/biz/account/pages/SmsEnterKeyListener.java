/*
 * Submits the SMS code page only on the first Enter press; key repeats and key releases are
 * ignored, and returning false lets the field still handle the key.
 */
package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

class SmsEnterKeyListener implements View.OnKeyListener {
   final SmsCodeSendPage page;

   SmsEnterKeyListener(SmsCodeSendPage page) {
      this.page = page;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
         this.page.submitSmsCode();
      }

      return false;
   }
}
