/*
 * Leaves saved-password mode when the delete key is pressed while the page uses a saved password.
 */
package cn.lanvitor.biz.account.pages.login;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * 密码框删除事件监听处理类
 * 按下删除键时退出使用用户名状态并清空输入
 */
class PasswordDeleteKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    PasswordDeleteKeyListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Log.i("zl", "mPasswordEditText onkey call");
        // Only the first ACTION_DOWN of delete counts, and only while usingUsername is on; the
        // stored input is then cleared. Returns false so the key still edits the text.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL && page.isUsingUsername()) {
            page.setUsingUsername(false);
            page.setAccountInput("");
        }
        return false;
    }
}
