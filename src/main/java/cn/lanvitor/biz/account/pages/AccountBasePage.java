/*
 * Base for account pages that keeps AccountComponent's pending-request counter in step with page
 * lifetime: each onLoadData adds one and each onRelease removes one. When a release brings the
 * counter to zero during a started login that was flagged for an account switch, it reports the
 * login result through LoginFacade and resets the login state.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.app.NineGameClientApplication;
import android.content.Context;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.base.web.BaseInflatedView;

public class AccountBasePage extends BaseInflatedView {
   public AccountBasePage(Context context, int layoutId) {
      super(context, layoutId);
      // Setting the flag here is what later lets the final release in onRelease fire the login
      // callback; with no login started, the flag is left as it was.
      if(LoginFacade.isLoginStarted()) {
         LoginFacade.setNeedsAccountSwitch(true);
      }

   }

   @Override
   public void onLoadData(Object params) {
      super.onLoadData(params);
      AccountComponent.getInstance().incrementPendingRequests();
   }

   @Override
   public void onRelease() {
      AccountViewUtils.hideKeyboard(this.getRootView());
      AccountComponent.getInstance().decrementPendingRequests();
      // All three conditions must hold, so releasing a page while others are still counted does
      // nothing beyond the decrement.
      if(AccountComponent.getInstance().getPendingRequests() == 0 && LoginFacade.isLoginStarted() && LoginFacade.getNeedsAccountSwitch()) {
         AccountLogger.debug("H5 login state callback...");
         // Logged in counts only when the account manager reports a login and AccountComponent's
         // login flag is not set.
         boolean loggedIn = NineGameClientApplication.getInstance().getAccountManager().isLoggedIn() && !AccountComponent.getInstance().isLoginFlagSet();
         LoginFacade.notifyLoginCallback(loggedIn);
         LoginFacade.resetLoginState();
      }

      super.onRelease();
   }
}
