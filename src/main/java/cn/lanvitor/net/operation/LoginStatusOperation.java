/*
 * Reports whether the account manager currently holds a logged-in user, as a boolean under
 * "result"; no network request is made.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

public class LoginStatusOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) {
        Bundle bundle = new Bundle();
        // 若已登录，则直接返回true
        if (NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            // Both branches set the same key, so callers can always read "result" from the
            // returned Bundle.
            bundle.putBoolean("result", true);
        } else {
            // 未登录
            bundle.putBoolean("result", false);
        }
        return bundle;
    }
}
