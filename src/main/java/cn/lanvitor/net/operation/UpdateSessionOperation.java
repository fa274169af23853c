package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * Stores a new session id and timeout from the request. "update_result" is always true once
 * startSidRefreshTimer returns.
 */
public class UpdateSessionOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) {
        Bundle bundle = new Bundle();
        String sid = request.getString("sid");
        int timeout = request.getInt("timeout");
        NineGameClientApplication.getInstance().getAccountManager().startSidRefreshTimer(sid, timeout);
        bundle.putBoolean("update_result", true);
        return bundle;
    }
}
