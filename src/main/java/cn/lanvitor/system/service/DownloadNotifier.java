/*
 * Tracks one download record's lifecycle callbacks and mirrors the combined state of every record
 * grouped under the same game id and url into one status-bar notification, cross-process events
 * and statistics. Each callback first updates the shared DownloadRecord and writes it through
 * service.downloadDao. A retryCount of 0 picks updateRecord, keyed by game id and url; any other
 * value picks updatePacketRecord, keyed by status. It then totals startTime and endTime over
 * service.recordGroups for the task key, and changes the notification only when every record in
 * the group has reached the needed state. Completion removes the group from the service and hands
 * its first record to onDownloadFinished; an error stops the task and shows a retry notification.
 */
package cn.lanvitor.system.service;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadListener2;
import cn.lanvitor.module.download.DownloadNotification;
import cn.lanvitor.module.download.MaxRetryException;
import cn.lanvitor.module.download.NotPartialException;
import cn.lanvitor.module.download.WrongStatusCodeException;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadNotifier implements DownloadListener2
{
    /**
     * Used as the notification title and in ticker text.
     */
    private String appName;
    DownloadRecord dr;
    /**
     * Hash of the task key, so every notifier for the same game id and url posts to the same
     * notification id.
     */
    private int notId;
    /**
     * Shared with other notifiers of the same key through service.notifications, so its `when`
     * timestamp and content intent are set only once.
     */
    Notification notification;

    final DownloadService service;

    /**
     * Holds the view fields each callback fills in before buildRemoteViews turns them into the
     * notification's content view.
     */
    private DownloadNotification contentBuilder;

    private String taskKey;

    public DownloadNotifier(DownloadService service, DownloadRecord dr, String appName)
    {
        this.service = service;
        this.dr = dr;
        this.appName = appName;
        // The same key indexes service.recordGroups, so it links this record to its group.
        this.taskKey = AppUtils.concatIdAndString(dr.gameId, dr.downloadUrl);
        notId = taskKey.hashCode();

        // Reusing a cached Notification keeps the original `when`, so the time shown stays at the
        // first start instead of resetting for each notifier.
        notification = service.notifications.get(notId);
        if (null == notification)
        {
            notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.contentIntent = service.application.getDownloadPendingIntent();
            service.notifications.put(notId, notification);
        }
        // The field is always null at this point, so every notifier gets its own builder even when
        // the Notification is shared.
        if (contentBuilder == null)
            contentBuilder = new DownloadNotification(service);
    }

    @Override
    public synchronized void onPrepare()
    {
        Logger.debug("Download#onPrepare", new Object[0]);
        // progress works as a state code here: 0 means prepared, 1 means length received, 3 means
        // complete and 4 means retry or error.
        dr.progress = 0;

        if (dr.retryCount == 0)
        {
            // Both byte counts are written as -1 at this stage.
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, -1L, -1L, dr.progress);
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, -1L, -1L, dr.progress);
        }

        // 检查是不是第一个启动的下载任务

        boolean isFirstTask = false;

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        // Without a group, nothing is shown and no start event is dispatched.
        if ((records == null) || (records.size() <= 0))
            return;

        isFirstTask = true;
        DownloadRecord record;
        for (int i = 0; i < records.size(); i++)
        {
            record = records.get(i);

            // 如果有任务已经开始或 retryCount 为 1，则不是第一个任务
            if ((record.progress != 0) || (record.retryCount == 1))
            {
                isFirstTask = false;
                break;
            }
        }
        notification.icon = R.drawable.notification_icon;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = appName + " 启动下载";// showTicker
        // Only the first task of a group posts the "starting" notification, so later records in
        // the same group don't repost it.
        if (isFirstTask)
        {
            JSONObject progress = service.downloadDao.getTotalProgress(dr.gameId, dr.downloadUrl);

            long downloadedBytes = 0;
            long fileLength = 0;

            // Missing keys give 0. A JSONException keeps whatever was read before it, so
            // fileLength may stay 0 while downloadedBytes is set.
            try
            {
                downloadedBytes = progress.has("downloadBytes") ? progress
                        .getLong("downloadBytes") : 0;
                fileLength = progress.has("downloadLength") ? progress
                        .getLong("downloadLength") : 0;

            }
            catch (JSONException e)
            {
            }
            // Sends the group's stored totals from the DAO rather than this record's own counters.
            PackageStateHelper.dispatchDownloadEvent(dr, "100", downloadedBytes, fileLength);
            contentBuilder.title = appName;
            contentBuilder.text1 = "启动下载中...";
            contentBuilder.text2 = "";
            contentBuilder.time = JsonUtils.formatTime(notification.when);
            contentBuilder.iconVisibility = View.VISIBLE;
            contentBuilder.buttonVisibility = View.VISIBLE;
            contentBuilder.text2Visibility = View.VISIBLE;
            contentBuilder.progressVisibility = View.GONE;
            contentBuilder.networkIconVisibility = View.GONE;
            contentBuilder.statusIconRes = R.drawable.icon_notify_download;
            contentBuilder.buttonText = "暂停";

            // Action 1 goes with the pause button here and in onRetry and showProgress; 3 goes
            // with retry and 4 with install.
            contentBuilder.setActionIntent(1, dr.gameId, dr.downloadUrl);
            notification.contentView = contentBuilder.buildRemoteViews();

            service.application.getNotificationManager().notify(notId, notification);
        }
    }

    @Override
    public synchronized void onReceiveFileLength(long downloadedBytes, long fileLength)
    {
        Logger.debug("Download#onReceiveFileLength downloadedBytes: %d, fileLength: %d", downloadedBytes, fileLength);
        // A reported length of 0 keeps the value already stored in endTime. The same holds for a
        // downloaded count of 0, so a restart that reports zeros doesn't erase known totals.
        if (fileLength == 0)
        {
            fileLength = dr.endTime;
        }

        if (downloadedBytes == 0)
        {
            downloadedBytes = dr.startTime;
        }

        // endTime holds the file length and startTime the downloaded byte count; the group loops
        // sum these two fields.
        dr.endTime = fileLength;
        dr.startTime = downloadedBytes;
        // State 1 marks the length as known; the group loops treat any record below 1 as not
        // ready.
        dr.progress = 1;

        if (dr.retryCount == 0)
        {
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, downloadedBytes, fileLength, dr.progress);
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, downloadedBytes, fileLength, dr.progress);
        }

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        if ((records != null) && (records.size() > 0))
        {
            long totalDownloadedBytes = 0;
            long totalFileLength = 0;
            boolean isAllReceivedFile = true;

            DownloadRecord record;
            for (int i = 0; i < records.size(); i++)
            {
                record = records.get(i);

                // Sums are added before the readiness check, so after a break they are partial,
                // but they are only used when no break happened.
                totalDownloadedBytes += record.startTime;
                totalFileLength += record.endTime;

                if (record.progress < 1)
                {
                    isAllReceivedFile = false;
                    break;
                }

                // This tests this notifier's own record, not the loop's record, so a notifier
                // whose record has retryCount 1 never sends the length event.
                if (dr.retryCount == 1)
                {
                    isAllReceivedFile = false;
                    break;
                }
            }

            if (isAllReceivedFile)
            {
                // speed carries a status code rather than a rate: 100 here, an error code in
                // onError.
                dr.speed = 100;
                BackProcMessenger.sendParcelable(
                        EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH.ordinal(),
                        new DownloadEventData(dr, totalDownloadedBytes, totalFileLength, 0));
            }
        }
    }

    @Override
    public synchronized void onProgressUpdate(long downloadedBytes, long fileLength, int kbPerSecond)
    {
        Logger.debug("Download#onProgressUpdate downloadedBytes: %d, fileLength: %d", downloadedBytes, fileLength);
        // A length of 0 means nothing can be shown, so nothing is stored or posted for that tick.
        if (fileLength == 0)
        {
            return;
        }

        // The downloadedBytes field holds this record's current KB/s, so the group loop can add up
        // the speeds of all records.
        dr.downloadedBytes = kbPerSecond;
        dr.startTime = downloadedBytes;

        if (dr.retryCount == 0)
        {
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, downloadedBytes, fileLength, 1);
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, downloadedBytes, fileLength, 1);
        }

        // Set after the DAO write, which already passes state 1 directly.
        dr.progress = 1;

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        // An empty list gives totals of 0, and showProgress then skips because the length is not
        // above 0.
        if (records == null)
            return;
        boolean isAllReceivedFile = true;

        long totalDownloadedBytes = 0;
        long totalFileLength = 0;

        int totalKbPersSecond = 0;
        for (int i = 0; i < records.size(); i++)
        {
            DownloadRecord record = records.get(i);

            totalDownloadedBytes += record.startTime;
            totalFileLength += record.endTime;
            totalKbPersSecond += record.downloadedBytes;

            if (record.progress < 1)
            {
                isAllReceivedFile = false;
                break;
            }
        }

        // A negative remainder is only logged; the progress is still shown.
        long diff = totalFileLength - totalDownloadedBytes;
        if (diff < 0)
        {
            Logger.warn("Download#downloadLength(%d) less then downloadProgress(%d)", totalFileLength, totalDownloadedBytes);
        }

        if (isAllReceivedFile)
        {
            dr.speed = 100;
            // The group totals are shown only once every record has received its length.
            showProgress(totalDownloadedBytes, totalFileLength, totalKbPersSecond);
        }
    }

    @Override
    public synchronized void onResetSpeed()
    {
        // Zeroing the speed contribution means a stalled record adds nothing to the group's summed
        // KB/s.
        dr.downloadedBytes = 0;
    }

    @Override
    public synchronized void onRetry(int retryCount, int seconds)
    {
        Logger.debug("Download#onRetry#retryCount:" + retryCount + " seconds:" + seconds);

        // State 4 is shared with onError. The DAO calls also pass 300, and onError passes its own
        // error code in that same position.
        dr.progress = 4;

        if (dr.retryCount == 0)
        {
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, dr.startTime, dr.endTime, dr.progress, 300);
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, dr.startTime, dr.endTime, dr.progress, 300);
        }

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        if (records != null && records.size() > 0)
        {
            boolean isAllReceivedFile = true;

            long totalDownloadedBytes = 0;
            long totalFileLength = 0;

            for (int i = 0; i < records.size(); i++)
            {
                DownloadRecord record = records.get(i);

                totalFileLength += record.endTime;
                totalDownloadedBytes += record.startTime;

                // The retry notification and events appear only when every record in the group has
                // reached state 1 or above.
                if (record.progress < 1)
                {
                    isAllReceivedFile = false;
                    break;
                }
            }

            if (isAllReceivedFile)
            {
                double percent = JsonUtils.percent(totalDownloadedBytes,
                        totalFileLength);

                // The cast truncates, so a percent of 37.8 shows as 37.
                contentBuilder.progress = (int) percent;
                // Unlike the in-progress notification, a retrying one can be swiped away.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                contentBuilder.title = appName;
                contentBuilder.networkIconVisibility = View.GONE;
                contentBuilder.buttonVisibility = View.VISIBLE;
                contentBuilder.progressVisibility = View.VISIBLE;
                contentBuilder.text2Visibility = View.VISIBLE;
                contentBuilder.iconVisibility = View.VISIBLE;
                contentBuilder.text1 = "重连第" + retryCount + "次...";
                contentBuilder.text2 = JsonUtils.formatPercent(percent);
                Logger.debug("Download#onRetry#tvNotifText2:" + contentBuilder.text2);
                contentBuilder.statusIconRes = R.drawable.icon_notify_retry;

                contentBuilder.time = JsonUtils.formatTime(notification.when);

                contentBuilder.buttonText = "暂停";
                contentBuilder.setActionIntent(1, dr.gameId, dr.downloadUrl);

                notification.contentView = contentBuilder.buildRemoteViews();

                service.application.getNotificationManager().notify(notId, notification);

                Bundle bundle = new Bundle();
                bundle.putInt("gameId", dr.gameId);
                // The "pkgName" key carries the download url.
                bundle.putString("pkgName", dr.downloadUrl);
                bundle.putInt("retryCount", retryCount);
                bundle.putInt("seconds", seconds);
                BackProcMessenger.sendParcelable(
                        EventType.DOWNLOAD_EVENT_RETRY.ordinal(), bundle);

                PackageStateHelper.notifyRetry(dr, retryCount, seconds);
            }
        }
    }

    @Override
    public synchronized void onComplete(long downloadedBytes, long fileLength, int kbPerSecond)
    {
        Logger.debug("Download#onComplete#downloadedBytes:" + downloadedBytes + " fileLength:" + fileLength);

        // State 3 marks completion; the group check below requires 3 on every record.
        dr.progress = 3;
        // Clears this record's speed contribution.
        dr.downloadedBytes = 0;
        dr.startTime = downloadedBytes;

        if (dr.retryCount == 0)
        {
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, downloadedBytes, fileLength, dr.progress);
            // wifiOnly serves as a once-only flag here: once it is set, later completions return
            // before the stats and the group check.
            if (dr.wifiOnly)
                return;
            // Stat fields are separated by backticks; the packet variant below joins length and
            // speed with an underscore.
            StatisticsManager.getInstance().addStat("downapksuccess`" + dr.gameId + "`" + fileLength + "`" + kbPerSecond);
            dr.wifiOnly = true;
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, downloadedBytes, fileLength, dr.progress);
            if (dr.wifiOnly)
                return;
            StatisticsManager.getInstance().addStat("downdatasuccess`" + dr.gameId + "`" + dr.status + "`" + fileLength + "_" + kbPerSecond);
            dr.wifiOnly = true;
        }

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        if (records == null)
            return;
        boolean isAllComplete = true;

        DownloadRecord record;
        for (int i = 0; i < records.size(); i++)
        {
            record = records.get(i);
            // One record not yet at state 3 leaves the group running, and this callback changes
            // nothing further.
            if (record.progress != 3)
            {
                isAllComplete = false;
                break;
            }
        }

        if (isAllComplete)
        {
            StatisticsManager.getInstance().addStat("downsuccess`" + dr.gameId + "`" + fileLength + "`" + kbPerSecond + "_" + AppUtils.decodeFromBase64(dr.source));

            DownloadRecord first = records.get(0);

            // A completion notification is posted only when auto_install (default true) and
            // silent_install (default false) are both off; otherwise none is posted here.
            if (!service.application.getPrefs().getBoolean("auto_install", true) &&
                    !service.application.getPrefs().getBoolean("silent_install", false))
            {
                notification.tickerText = appName + " 下载完成";// showTicker
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                contentBuilder.title = appName;
                contentBuilder.progressVisibility = View.GONE;
                contentBuilder.buttonVisibility = View.VISIBLE;
                contentBuilder.text2Visibility = View.GONE;
                contentBuilder.networkIconVisibility = View.GONE;
                contentBuilder.iconVisibility = View.VISIBLE;
                contentBuilder.text1 = "下载完成，点击安装";
                contentBuilder.buttonText = "安装";
                contentBuilder.statusIconRes = R.drawable.icon_notify_install;
                contentBuilder.time = JsonUtils.formatTime(notification.when);

                contentBuilder.setActionIntent(4, dr.gameId, dr.downloadUrl);

                notification.contentView = contentBuilder.buildRemoteViews();

                service.application.getNotificationManager().notify(notId, notification);
            }

            for (int i = 0; i < records.size(); i++)
            {
                // Boxing the status selects remove(Object), so the status is removed as a value
                // and never read as an index.
                service.runningTasks.remove(Integer.valueOf(records.get(i).status));
            }

            // Once the group is removed, later callbacks for this key find no records and skip
            // their group logic.
            service.recordGroups.remove(taskKey);

            PackageStateHelper.dispatchDownload(first, "107");

            // Hands over the first record of the group, not necessarily the one whose callback
            // completed the group.
            service.onDownloadFinished(first);
        }
    }

    @Override
    public synchronized void onError(long resumePosition, Throwable e, int kbPerSecond)
    {
        Logger.debug("Download#onError#downloadedBytes:" + resumePosition);
        Logger.error(e);
        // Keeps the resume position so the group totals below show the partial progress.
        dr.startTime = resumePosition;
        dr.progress = 4;

        // 100 stays as the code for exceptions that match none of the branches below.
        int errorCode = 100;
        if (e instanceof IOException)
        {
            String errorDescription = e.getMessage();
            if (errorDescription != null)
            {
                errorDescription = errorDescription.toLowerCase();
                // The toast appears only for an out-of-space message, but every IOException gets
                // code 501 and the nospace stat.
                if (errorDescription.contains("enospc")
                        || errorDescription.contains("no space"))
                {
                    service.application.showAnimationsToast("内存卡空间不足,下载失败.", null, 0, 0);
                }
            }

            errorCode = 501;
            StatisticsManager
                    .getInstance()
                    .addStat("downloadfailed`nospace`" + dr.gameId + "`"
                            + kbPerSecond + "_" + e.getMessage());
        }
        else if (e instanceof MaxRetryException)
        {
            // Reaching the retry limit gives 302 with no network and 301 otherwise; 302 also picks
            // the "network down" text below.
            if (NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE)
            {
                errorCode = 302;// 网络不可用
            }
            else
            {
                errorCode = 301;
            }
            StatisticsManager
                    .getInstance()
                    .addStat("downloadfailed`reach_max_retry`" + dr.gameId + "`"
                            + kbPerSecond + "_" + e.getMessage());
        }
        else if (e instanceof WrongStatusCodeException)
        {
            errorCode = 201;
            StatisticsManager
                    .getInstance()
                    .addStat("downloadfailed`wrong_status_code`" + dr.gameId
                            + "`" + kbPerSecond + "_" + e.getMessage());
        }
        else if (e instanceof NotPartialException)
        {
            errorCode = 301;
            StatisticsManager
                    .getInstance()
                    .addStat("downloadfailed`zero_content_length`" + dr.gameId
                            + "`" + kbPerSecond + "_" + e.getMessage());
        }
        else
        {
            StatisticsManager
                    .getInstance().addStat(
                            "downloadfailed`unknown_error`" + dr.gameId
                                    + "`" + kbPerSecond + "_"
                                    + e.getMessage());
        }

        if (dr.retryCount == 0)
        {
            service.downloadDao.updateRecord(dr.gameId, dr.downloadUrl, resumePosition, dr.endTime, dr.progress, errorCode);
        }
        else
        {
            service.downloadDao.updatePacketRecord(dr.status, resumePosition, dr.endTime, dr.progress, errorCode);
        }

        Logger.info(">>>> onError reason:" + PackageStateHelper.getErrorMessage(errorCode));

        // The error code is stored in speed so that later readers of the record can see why it
        // stopped.
        dr.speed = errorCode;
        // The task is stopped before the failure is dispatched and the notification is rebuilt.
        service.stopDownloadTask(dr.gameId, dr.downloadUrl, true, true);

        PackageStateHelper.dispatchDownload(dr, "106");

        List<DownloadRecord> records = service.recordGroups.get(taskKey);
        // When the group is gone, progress and text2 keep the values from the last update.
        if (records != null)
        {
            long totalDownloadedBytes = 0;
            long totalFileLength = 0;

            for (int i = 0; i < records.size(); i++)
            {

                DownloadRecord dr = records.get(i);

                totalDownloadedBytes += dr.startTime;
                totalFileLength += dr.endTime;

            }

            long diff = totalFileLength - totalDownloadedBytes;
            if (diff < 0)
            {
                Logger.debug("Download#DOWNLOAD_ERROR#fileLength:" + totalFileLength + " downloadBytes:" + totalDownloadedBytes);
            }

            double percent = JsonUtils.percent(totalDownloadedBytes, totalFileLength);

            contentBuilder.progress = (int) percent;
            contentBuilder.text2 = JsonUtils.formatPercent(percent);

        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        contentBuilder.title = appName;
        contentBuilder.progressVisibility = View.VISIBLE;
        contentBuilder.networkIconVisibility = View.GONE;
        contentBuilder.iconVisibility = View.VISIBLE;
        contentBuilder.buttonVisibility = View.VISIBLE;
        contentBuilder.text2Visibility = View.VISIBLE;

        // Only code 302 gets the network message; every other code gets the "try later" text.
        if (errorCode == 302)
        {
            contentBuilder.text1 = "重试失败(网络中断)";
        }
        else
        {
            contentBuilder.text1 = "重试失败(稍后再试)";
        }
        contentBuilder.buttonText = "重试";
        contentBuilder.time = JsonUtils.formatTime(notification.when);
        contentBuilder.statusIconRes = R.drawable.icon_notify_pause;
        contentBuilder.setActionIntent(3, dr.gameId, dr.downloadUrl);

        notification.contentView = contentBuilder.buildRemoteViews();
        // A failure to post is logged and not rethrown, so the error path still finishes.
        try
        {
            service.application.getNotificationManager().notify(notId, notification);
        }
        catch (RuntimeException runtimeException)
        {
            Logger.error(runtimeException);
        }
    }

    private void showProgress(long totalDownloadedBytes, long totalFileLength,
                              int kbPerSecond)
    {
        // A total length of 0 or less skips every event and any notification update.
        if (totalFileLength > 0)
        {
            dr.speed = 100;
            BackProcMessenger.sendParcelable(
                    EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE.ordinal(),
                    new DownloadEventData(dr, totalDownloadedBytes, totalFileLength, kbPerSecond));
            PackageStateHelper.notifyDownloading(dr, totalDownloadedBytes, totalFileLength,
                    kbPerSecond);

            double percent = JsonUtils.percent(totalDownloadedBytes,
                    totalFileLength);
            String kbps = JsonUtils.formatSpeed(kbPerSecond) + "/s";
            if (kbPerSecond > 0)
            {
                // Remaining time is the leftover divided by the speed: 1,500,000 left at 300 gives
                // 5000 seconds. A result of 0 adds no suffix.
                int remainSeconds = (int) ((totalFileLength - totalDownloadedBytes) / kbPerSecond);
                if (remainSeconds > 0)
                    kbps += "(剩" + JsonUtils.formatDuration(remainSeconds) + ")";
            }

            contentBuilder.title = appName;
            contentBuilder.text1 = kbps;

            contentBuilder.text2 = JsonUtils.formatPercent(percent);
            contentBuilder.buttonVisibility = View.VISIBLE;
            contentBuilder.text2Visibility = View.VISIBLE;
            contentBuilder.iconVisibility = View.VISIBLE;
            contentBuilder.progressVisibility = View.VISIBLE;
            contentBuilder.networkIconVisibility = View.VISIBLE;
            contentBuilder.time = JsonUtils.formatTime(notification.when);
            contentBuilder.progress = (int) percent;
            contentBuilder.statusIconRes = R.drawable.icon_notify_download;

            contentBuilder.buttonText = "暂停";
            contentBuilder.setActionIntent(1, dr.gameId, dr.downloadUrl);

            notification.contentView = contentBuilder.buildRemoteViews();
            // NO_CLEAR while downloading stops the user from swiping the notification away; retry,
            // error and completion switch to AUTO_CANCEL.
            notification.flags = Notification.FLAG_NO_CLEAR;
            service.application.getNotificationManager().notify(notId, notification);
        }
    }
}
