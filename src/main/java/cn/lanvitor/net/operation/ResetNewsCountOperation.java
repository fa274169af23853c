package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.alarm.AlarmCallback;
import cn.lanvitor.module.alarm.AlarmScheduler;

/**
 * 重置红点消息数
 *
 */
public class ResetNewsCountOperation implements Operation{
    /**
     * Runs the installed-games alarm task at once, and always returns an empty Bundle.
     */
    @Override
    public Bundle execute(Context context, Request request){
        // Runs the alarm callback registered under 1001 now, without waiting for its interval.
        AlarmScheduler.getInstance();
        java.util.Hashtable callbacks = AlarmScheduler.getCallbacks();
        AlarmCallback callback = callbacks != null ? (AlarmCallback) callbacks.get(1001) : null;
        if (callback != null) {
            callback.trigger(1001);
        }
        return new Bundle();
    }
}
