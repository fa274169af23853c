/*
 * Click handler for the icon panel's bindUcLogin option; it opens login page type 6 and passes the
 * autoLogin flag chosen when the panel was bound.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.view.View;

import cn.lanvitor.biz.account.core.LoginFacade;

class SmartIconUcClickListener implements View.OnClickListener {

    final SmartIconLoginPanel binder;
    final boolean autoLogin;

    SmartIconUcClickListener(SmartIconLoginPanel binder, boolean autoLogin) {
        this.binder = binder;
        this.autoLogin = autoLogin;
    }

    @Override
    public void onClick(View view) {
        LoginFacade.openLoginPageByType(6, this.autoLogin);
    }
}
