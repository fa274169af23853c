/*
 * Turns a text button into a login shortcut with a left icon, a label and a click listener.
 * bindUcLogin binds the listener that opens login type 6, and bindPhoneLogin binds either the
 * phone login listener or an unavailable notice. Each bind replaces the button's previous
 * listener.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.database.ManagerProvider;

public class LoginShortcutBinder {

    TextView button;

    public LoginShortcutBinder(TextView button) {
        this.button = button;
    }

    public void bindUcLogin(boolean autoLogin) {
        button.setText("UC号登录");
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_uc, 0, 0, 0);
        button.setOnClickListener(new ShortcutUcClickListener(this, autoLogin));
    }

    public void bindPhoneLogin(boolean autoLogin) {
        // The phone shortcut is disabled only when the disableSmsCode flag is set and there are no
        // recent sessions. With one or more recent sessions, it stays active even with the flag
        // on.
        boolean disabled = FeatureFlags.isFlag("disableSmsCode");
        boolean hasAccounts = ManagerProvider.getSessionManager().listRecent().size() > 0;
        if (disabled && !hasAccounts) {
            button.setText("手机号登录");
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone_dis, 0, 0, 0);
            button.setOnClickListener(new ShortcutPhoneUnavailableListener(this));
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone, 0, 0, 0);
            button.setText("手机号登录");
            button.setOnClickListener(new ShortcutPhoneClickListener(this, autoLogin));
        }
    }
}
