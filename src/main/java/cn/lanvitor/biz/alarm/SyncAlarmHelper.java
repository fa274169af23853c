/*
 * Schedules a repeating wall-clock alarm that sends a sync broadcast every ten minutes, with the
 * first one ten minutes from the call.
 */
package cn.lanvitor.biz.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import cn.lanvitor.biz.notify.NotificationsPushUtil;

/**
 * 同步闹钟
 * <P>使用闹钟机制来达到定时同步的目的
 *
 */
public class SyncAlarmHelper
{
    public static void scheduleSync(Context context)
    {
        // The fixed request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
        // calling again replaces the earlier alarm instead of adding a second.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1000,
                NotificationsPushUtil.createBroadcastIntent(context, "cn.lanvitor.notifications.syncFollow", "NetGameNotifications"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // 60 * 10 * 1000 is 600000 ms; RTC does not wake the device, so a trigger during sleep
            // is delivered on next wake.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60 * 10 * 1000, 60 * 10 * 1000, sender);
        }
    }
}
