package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits the login on the first Enter key-down and ignores repeats. Returns false so the key still
 * reaches the field.
 */
class SmsLoginEnterListener implements View.OnKeyListener {

    final SmsCodeLoginPage outerPage;

    SmsLoginEnterListener(SmsCodeLoginPage page) {
        this.outerPage = page;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            outerPage.submitLogin();
        }
        return false;
    }
}
