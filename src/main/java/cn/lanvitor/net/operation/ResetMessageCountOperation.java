package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * 重置通知消息数
 *
 */
public class ResetMessageCountOperation implements f{
    /**
     * Only resets a local counter with no network call, and always returns an empty Bundle.
     */
    @Override
    public Bundle a(Context context, Request request){
        NineGameClientApplication.getInstance()
                .getCountManager().resetCount(1007);
        return new Bundle();
    }
}
