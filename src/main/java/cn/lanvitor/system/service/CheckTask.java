package cn.lanvitor.system.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs on each check alarm: every service class registered with CheckService that is not running
 * in this app is started again.
 */
class CheckTask implements Runnable {
    final CheckService receiver;
    final Intent intent;
    final Context context;

    CheckTask(CheckService receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        if (intent == null || !CheckService.action_check_service.equals(intent.getAction())) {
            return;
        }
        List classes;
        synchronized (CheckService.class) {
            classes = new ArrayList(CheckService.mList);
        }
        if (classes.isEmpty()) {
            return;
        }
        Set<String> running = new HashSet<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                running.add(info.service.getClassName());
            }
        }
        for (Object o : classes) {
            Class clz = (Class) o;
            if (Service.class.isAssignableFrom(clz) && !running.contains(clz.getName())) {
                Logger.debug("CheckService# restart %s", clz.getName());
                try {
                    context.startService(new Intent(context, clz));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }
}
