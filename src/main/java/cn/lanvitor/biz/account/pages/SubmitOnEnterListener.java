package cn.lanvitor.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits on the first key-down of Enter and ignores repeats. Returns false so the EditText still
 * receives the key.
 */
class SubmitOnEnterListener implements View.OnKeyListener {

    final AccountManagerPage outerPage;

    SubmitOnEnterListener(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            outerPage.submitNickname();
        }
        return false;
    }
}
