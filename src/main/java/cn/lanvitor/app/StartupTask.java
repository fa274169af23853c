/*
 * Performs the main startup sequence. Under initLock it flags initDone and creates the
 * CacheManager. Depending on the is_start_task resource, it either scans quick-download files or
 * requests recommend data, then sets startTaskReady and runs the upgrade, template, scheduling and
 * download-record steps. Outside the lock it reports and starts services, stores a configured
 * activity id, sends batch and user info requests, and may schedule a launch report.
 */
package cn.lanvitor.app;

import android.content.SharedPreferences;

import cn.lanvitor.R;
import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.page.PrefKeys;

class StartupTask implements Runnable
{
    final NineGameClientApplication app;
    
    StartupTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        synchronized (NineGameClientApplication.initLock) {
            this.app.initDone = true;
            this.app.resourceLoader = new CacheManager(102400);
            this.app.resourceLoader.init();
            // Both branches set startTaskReady; only the recommend fetch differs, and a successful
            // quick-download scan marks the recommendation as shown.
            if ("true".equalsIgnoreCase(this.app.getString(R.string.is_start_task))) {
                Logger.debug("%s scan quick download file", "App#");
                if (PullUpManager.getInstance().scanQuickDownloadFiles()) {
                    this.app.getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
                }
                this.app.startTaskReady = true;
            }
            else {
                this.app.requestRecommendData();
                this.app.startTaskReady = true;
            }
            this.app.checkSelfUpgrade();
            this.app.unpackBuiltinTemplates();
            this.app.scheduleDelayedTask();
            this.app.restoreDownloadRecords();
        }
        this.app.reportRootState();
        this.app.cleanOldCacheFiles();
        this.app.startDownloadService();
        this.app.startCrashReporter(this.app.crashReporter);
        final SharedPreferences prefs = this.app.getPrefs();
        int int1;
        try {
            int1 = Integer.parseInt(this.app.getResources().getString(R.string.activity_id));
        }
        catch (Exception ex) {
            Logger.warn(ex);
            // An unparsable activity_id falls back to 0, which is never stored, so any earlier
            // value in preferences stays.
            int1 = 0;
        }
        if (int1 != 0) {
            prefs.edit().putInt(PrefKeys.activityIdKey, int1).commit();
        }
        this.app.getNetRequester().execute(ApiRequests.getCombinedBatch11001(System.nanoTime()), this.app);
        this.app.getNetRequester().execute(ApiRequests.getCombinedBatch10005(), null);
        this.app.requestUserInfo();
        // When JsonUtils.isToday rejects the stored last launch time, the launch report is sent
        // after 3000 ms.
        if (!JsonUtils.isToday(NineGameClientApplication.getInstance().getPrefs().getLong("pref_last_launch_time", 0L))) {
            TaskExecutor.executeDelayed(3000L, new DelayedLaunchReportTask(this));
        }
    }
}
