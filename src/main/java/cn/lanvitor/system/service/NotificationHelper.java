package cn.lanvitor.system.service;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.lanvitor.biz.base.a.TimedReporter;
import cn.lanvitor.module.debug.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground-app poller of the back process. Reporters (play time, traffic, assistant) register
 * once; while the push service runs, a thread checks the foreground package every
 * getInterval() ms and, when it changed, calls reportEvent(newPkg, prevPkg, topActivity) on each
 * reporter, skipping the packages the reporter lists in getListeners(). A reporter whose timer is
 * running also gets reportDuration(prevPkg, startTime, now) and a reset timer.
 */
public class NotificationHelper implements Runnable {

    private static final List<TimedReporter> reporters = new CopyOnWriteArrayList<TimedReporter>();
    private static final Map<TimedReporter, String> lastPackages = new HashMap<TimedReporter, String>();

    private final Context context;
    private volatile Thread thread;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Adds the reporter once; registering the same instance again has no effect. */
    public static void register(TimedReporter reporter) {
        if (reporter != null && !reporters.contains(reporter)) {
            reporters.add(reporter);
        }
    }

    public static void unregister(TimedReporter reporter) {
        reporters.remove(reporter);
        synchronized (lastPackages) {
            lastPackages.remove(reporter);
        }
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "ForegroundAppPoller");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            long interval = 1000;
            if (!reporters.isEmpty()) {
                interval = Long.MAX_VALUE;
                for (TimedReporter r : reporters) {
                    interval = Math.min(interval, r.getInterval());
                }
                try {
                    poll();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            try {
                Thread.sleep(Math.max(interval, 200));
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void poll() {
        ComponentName top = getForegroundActivity();
        if (top == null) {
            return;
        }
        String pkg = top.getPackageName();
        String extra = top.getClassName();
        for (TimedReporter reporter : reporters) {
            List ignored = reporter.getListeners();
            if (ignored != null && ignored.contains(pkg)) {
                continue;
            }
            String prev;
            synchronized (lastPackages) {
                prev = lastPackages.get(reporter);
                if (pkg.equals(prev)) {
                    continue;
                }
                lastPackages.put(reporter, pkg);
            }
            if (reporter.isRunning() && prev != null) {
                reporter.reportDuration(prev, reporter.getStartTime(), System.currentTimeMillis());
                reporter.resetTimer();
            }
            reporter.reportEvent(pkg, prev, extra);
        }
    }

    /**
     * The running-task list names the foreground app up to Lollipop; later releases only give it
     * through usage events (needs the usage-access grant, else null is returned).
     */
    @SuppressWarnings("deprecation")
    private ComponentName getForegroundActivity() {
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
        if (events == null) {
            return null;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName last = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = new ComponentName(event.getPackageName(), event.getClassName() == null ? "" : event.getClassName());
            }
        }
        // No switch within the window returns null: the package seen last stays current.
        return last;
    }
}
