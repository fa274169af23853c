package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * Stores a new session id and timeout from the request. "update_result" is always true once
 * startSidRefreshTimer returns.
 */
public class UpdateSessionOperation implements f {
    @Override
    public Bundle a(Context context, Request request) {
        Bundle bundle = new Bundle();
        String sid = request.k("sid");
        int timeout = request.g("timeout");
        NineGameClientApplication.getInstance().getAccountManager().startSidRefreshTimer(sid, timeout);
        bundle.putBoolean("update_result", true);
        return bundle;
    }
}
