package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits on the first key-down of Enter (66 is KEYCODE_ENTER, 0 is ACTION_DOWN) and ignores
 * repeats. Returns false so the EditText still receives the key.
 */
class SubmitOnEnterListener implements View.OnKeyListener {

    final AccountManagerPage outerPage;

    SubmitOnEnterListener(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == 0 && event.getRepeatCount() == 0 && event.getKeyCode() == 66) {
            outerPage.submitNickname();
        }
        return false;
    }
}
