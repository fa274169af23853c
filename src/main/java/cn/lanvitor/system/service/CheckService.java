/*
 * Schedules a repeating wakeup alarm that sends a broadcast back to this receiver, which then
 * queues a CheckTask on the task executor. It also keeps a synchronized registry of classes that
 * callers can add to or remove.
 */
package cn.lanvitor.system.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.lanvitor.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class CheckService extends BroadcastReceiver {

    static final String action_check_service = CheckService.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The work is queued on the executor so onReceive returns quickly.
        TaskExecutor.execute(new CheckTask(this, intent, context));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CheckService.class);
        intent.setAction(action_check_service);
        // Request code 0 with an identical intent yields a matching PendingIntent. Calling start
        // again replaces the existing alarm instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Using the current elapsed time makes the first check fire immediately.
        long triggerAtTime = SystemClock.elapsedRealtime();

        // 60 × 1000 × 5 = 300000 ms between checks.
        final long time = 60 * 1000 * 5;// 5分钟，每5分钟制定系统自动运行检查程序
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, time, sender);
    }

    /**
     * Registered classes are stored once each. Null and duplicate registrations are ignored, and
     * unregistering an absent class does nothing.
     */
    static final List mList = new ArrayList(0);

    public static synchronized void register(Class clz) {
        if (clz != null && !mList.contains(clz)) {
            mList.add(clz);
        }
    }

    public static synchronized void unRegister(Class clz) {
        if (clz != null && mList.contains(clz)) {
            mList.remove(clz);
        }
    }

}
