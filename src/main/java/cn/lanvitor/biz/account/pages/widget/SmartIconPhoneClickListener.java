/*
 * Click handler for the active phone option on the icon panel. It chooses login page type 1 with
 * no recent sessions (null or empty) or type 3 with one or more, then opens it with the bound
 * autoLogin flag.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.view.View;

import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.database.ManagerProvider;

import java.util.List;

class SmartIconPhoneClickListener implements View.OnClickListener {

    final SmartIconLoginPanel binder;
    final boolean autoLogin;

    SmartIconPhoneClickListener(SmartIconLoginPanel binder, boolean autoLogin) {
        this.binder = binder;
        this.autoLogin = autoLogin;
    }

    @Override
    public void onClick(View view) {
        // The container is made unclickable only during the session lookup and clickable again
        // before the page opens.
        binder.container.setClickable(false);

        List accounts = ManagerProvider.getSessionManager().listRecent();
        int type = (accounts == null || accounts.size() <= 0) ? 1 : 3;

        binder.container.setClickable(true);

        LoginFacade.openLoginPageByType(type, autoLogin);
    }
}
