/*
 * Click handler for the active phone shortcut. It opens login page type 1 when there are no recent
 * sessions (null or empty list) and type 3 when there are, and passes the autoLogin flag fixed at
 * bind time.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.view.View;

import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.database.ManagerProvider;

import java.util.List;

class ShortcutPhoneClickListener implements View.OnClickListener {

    final LoginShortcutBinder binder;
    final boolean autoLogin;

    ShortcutPhoneClickListener(LoginShortcutBinder binder, boolean autoLogin) {
        this.binder = binder;
        this.autoLogin = autoLogin;
    }

    @Override
    public void onClick(View view) {
        // Clickability is switched off only around the session lookup and restored before the page
        // opens.
        binder.button.setClickable(false);

        List accounts = ManagerProvider.getSessionManager().listRecent();
        int type = (accounts == null || accounts.size() <= 0) ? 1 : 3;

        binder.button.setClickable(true);

        LoginFacade.openLoginPageByType(type, autoLogin);
    }
}
