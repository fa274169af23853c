/*
 * Uploads a launch-time report through the app's net requester, reaching the app through
 * StartupTask; the timestamp is taken at run time, which StartupTask delays by 3000 ms.
 */
package cn.lanvitor.app;

import cn.lanvitor.net.request.ApiRequests;

class DelayedLaunchReportTask implements Runnable
{
    final StartupTask startupTask;
    
    DelayedLaunchReportTask(final StartupTask startupTask) {
        this.startupTask = startupTask;
    }
    
    @Override
    public void run() {
        this.startupTask.app.getNetRequester().execute(ApiRequests.uploadLaunchTime(System.currentTimeMillis()), this.startupTask.app);
    }
}
