/*
 * Sets the password field to a fixed placeholder when a saved value exists and empties it
 * otherwise, without running the page's watcher.
 */
package cn.lanvitor.biz.account.pages.login;

import android.text.TextUtils;
import android.widget.EditText;

/**
* 按传入内容是否为空，填充占位密码或清空密码框
*/
class PasswordFillTask implements Runnable {
    final UcidLoginPage page;
    final String text;

    PasswordFillTask(UcidLoginPage loginPage, String str) {
        this.page = loginPage;
        this.text = str;
    }

    @Override
    public void run() {
        EditText editText = this.page.passwordEdit;
        // The watcher is detached first so this programmatic setText does not trigger it, and it
        // is reattached afterwards; null text counts as empty.
        editText.removeTextChangedListener(this.page.accountWatcher);
        // 有内容时填入占位密码
        if (!TextUtils.isEmpty(this.text)) {
            editText.setText("1234567890");
        } else {
            editText.setText("");
        }
        editText.addTextChangedListener(this.page.accountWatcher);
    }
}
