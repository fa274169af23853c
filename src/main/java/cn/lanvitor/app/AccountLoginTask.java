/*
 * Runs the follow-up work after an account becomes logged in. It may seed
 * AccountGlobals.retryCount from the ucid. When AccountGlobals.secure is set, it clears the
 * per-user follow sync time and the cached user info. It then marks follow syncing in the setting
 * store, starts the follow and gift book syncs, and fetches user info only when none is cached.
 */
package cn.lanvitor.app;

import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.biz.account.core.common.vo.UserInfo;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.module.debug.Logger;

class AccountLoginTask implements Runnable
{
    final NineGameClientApplication app;
    
    AccountLoginTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        Logger.debug("Account#onReceiveMessage ACCOUNT_STATUS_CHANGE LOGINED", new Object[0]);
        // The ucid is copied only while retryCount is still 0, so once it is set, later runs leave
        // it alone.
        if (AccountGlobals.retryCount == 0 && this.app.getAccountManager().getUcid() != 0) {
            AccountGlobals.retryCount = this.app.getAccountManager().getUcid();
        }
        if (AccountGlobals.secure) {
            Logger.debug("Account# change user", new Object[0]);
            // The key is the ucid followed by the suffix; e.g. ucid 123 gives
            // "123last_sync_follow_time".
            final String string = this.app.getAccountManager().getUcid() + "last_sync_follow_time";
            Logger.debug("Follow# lastSyncFollowTimeKey : " + string, new Object[0]);
            this.app.getPrefs().edit().remove(string).commit();
            Logger.debug("Follow# remove last sync time ", new Object[0]);
            Logger.debug("Follow# get last sync time : " + this.app.getPrefs().getLong(string, -1L), new Object[0]);
            this.app.getAccountManager().setUserInfo((UserInfo)null);
        }
        Logger.debug("Follow#login success, start follow data...", new Object[0]);
        this.app.getSettingStore().putBoolean("isSyncingFollow", true);
        RequestLauncher.syncFollow(false, false, false);
        RequestLauncher.syncGiftBook(null, null);
        if (this.app.getAccountManager().getUserInfo() == null) {
            RequestLauncher.getUserInfo();
        }
    }
}
