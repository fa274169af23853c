/*
 * Ends the local session: it stops the account manager's sid refresh timer, then blanks the sid,
 * and reports completion with an empty Bundle.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

public class ClearSessionOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        AccountManager accountManager = NineGameClientApplication.getInstance().getAccountManager();
        accountManager.stopSidRefreshTimer();
        // RequestHelper reads getSid on every request rather than caching it, so this change is
        // seen by the next request it builds.
        accountManager.setSid("");
        return new Bundle();
    }
}
