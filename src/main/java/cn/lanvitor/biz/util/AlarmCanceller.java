/*
 * Cancels a fixed set of alarms at most once, gated by a flag in the application's shared
 * preferences. While clear_alarm_pending_intent2 is false or absent, five PendingIntents are
 * rebuilt and each is passed to AlarmManager.cancel. Four of them target the
 * NotificationsBroadcast receiver and one targets CheckService. Then the flag is set and the older
 * clear_alarm_pending_intent key is dropped. AlarmManager matches by Intent.filterEquals, so each
 * Intent must repeat the action, component, data and type it was scheduled with.
 */
package cn.lanvitor.biz.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.lanvitor.app.NineGameClientApplication;

public class AlarmCanceller {
    public static void cancelNotificationAlarms(Context context) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // A missing flag reads as false, so the work runs on the first call; after the flag is
        // written, every later call does nothing.
        if(!app.getPrefs().getBoolean("clear_alarm_pending_intent2", false)) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
    
            Intent intent = new Intent();
            intent.setClassName(context, "cn.lanvitor.service.NotificationsBroadcast");
            intent.setAction("cn.lanvitor.notifications.push");
            Uri uri = Uri.parse("content://cn.lanvitor/1");
            intent.setData(uri);
            // Flags 0 returns the existing matching PendingIntent or creates a new one. Either way
            // cancel removes any alarm whose Intent is filter-equal to this one.
            PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if(pintent != null) {
                alarmManager.cancel(pintent);
            }
    
            intent = new Intent();
            intent.setAction("cn.lanvitor.notifications.showNotification");
            intent.setClassName(context, "cn.lanvitor.service.NotificationsBroadcast");
            intent.setType("NetGameNotifications");
            // Extras are not part of filterEquals, so this extra does not affect which alarm is
            // matched; action, component and type do.
            intent.putExtra("request", "notifictions_jump_to_page");
            pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if(pintent != null) {
                alarmManager.cancel(pintent);
            }
    
            intent = new Intent();
            intent.setClassName(context, "cn.lanvitor.service.NotificationsBroadcast");
            intent.setAction("cn.lanvitor.notifications.checkNetGameGiftTime");
            uri = Uri.parse("content://cn.lanvitor/1");
            intent.setData(uri);
            pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if(pintent != null) {
                alarmManager.cancel(pintent);
            }
    
            intent = new Intent();
            intent.setClassName(context, "cn.lanvitor.service.NotificationsBroadcast");
            intent.setAction("cn.lanvitor.notifications.showNetGameNotification");
            uri = Uri.parse("content://cn.lanvitor/1");
            intent.setData(uri);
            pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if(pintent != null) {
                alarmManager.cancel(pintent);
            }
    
            intent = new Intent();
            intent.setClassName(context, "cn.lanvitor.service.CheckService");
            intent.setAction("cn.lanvitor.service.CheckService");
            pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if(pintent != null) {
                alarmManager.cancel(pintent);
            }
    
            // The flag is written only after all five cancellations, so an exception before this
            // point leaves it unset and the whole block runs again on the next call.
            app.getPrefs().edit().putBoolean("clear_alarm_pending_intent2", true).commit();
            // Removes the earlier flag key so that only the newer one stays in the preferences.
            if(app.getPrefs().contains("clear_alarm_pending_intent")) {
                app.getPrefs().edit().remove("clear_alarm_pending_intent").commit();
            }
        }
    }
}
