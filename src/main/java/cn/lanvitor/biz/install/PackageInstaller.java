package cn.lanvitor.biz.install;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.listener.ProgressListener;
import cn.lanvitor.biz.listener.ResultCallback;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.task.TaskExecutor2;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadNotification;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives installation of downloaded packages: data-package extraction, silent or system install,
 * and the notifications for each. Background work is posted to a worker started in the
 * constructor.
 */
public class PackageInstaller {

    /**
     * Both maps are keyed by gameId, so a second record with the same gameId replaces the first.
     */
    private Map recordsById = new ConcurrentHashMap(16, 0.9F, 1);

    /**
     * Each entry is removed by ExtractDataPackageTask once unzip returns.
     */
    Map extractingRecords = new ConcurrentHashMap(16, 0.9F, 1);

    NineGameClientApplication app = NineGameClientApplication.getInstance();

    DownloadDao dataService = DaoFactory.getDao(DownloadDao.class);

    private TaskExecutor2 worker = new TaskExecutor2();

    /**
     * Static accessors let the helper task classes reach private members.
     */
    static void access$300(PackageInstaller installer, DownloadRecord downloadRecord) {
        installer.promptAndInstall(downloadRecord);
    }

    static void access$400(PackageInstaller installer, DownloadRecord downloadRecord,
                           boolean paramBoolean1, boolean paramBoolean2) {
        installer.clearInstallingState(downloadRecord, paramBoolean1, paramBoolean2);
    }

    static void access$500(PackageInstaller installer, String path) {
        installer.openApkFile(path);
    }

    static boolean access$600(PackageInstaller installer, String s1, String s2) {
        return installer.signatureMatches(s1, s2);
    }

    public PackageInstaller() {

        this.worker.start();
    }

    public void extractDataPackage(DownloadRecord paramDownloadRecord,
                                   File paramFile, ProgressListener paramProgressListener) {
        // The record is registered before the task is posted, so it counts as extracting until the
        // task removes it.
        this.extractingRecords.put(Integer.valueOf(paramDownloadRecord.gameId),
                paramDownloadRecord);
        this.worker.post(new ExtractDataPackageTask(this, paramDownloadRecord,
                paramFile, paramProgressListener));
    }

    public void installRecord(DownloadRecord paramDownloadRecord,
                              final ResultCallback paramResultCallback) {
        this.recordsById.put(Integer.valueOf(paramDownloadRecord.gameId),
                paramDownloadRecord);
        String str = paramDownloadRecord.label;
        // The record's label is used as the package file path.
        silentInstallByPath(str, paramResultCallback);
    }

    private void silentInstallByPath(String paramString, ResultCallback paramResultCallback) {
        this.worker.post(new SilentInstallByPathTask(this, paramString, paramResultCallback));
    }

    /**
     * Null is ignored. With no data-package record, or with the package already extracted, it goes
     * straight to promptAndInstall. Otherwise extraction needs progress 3 and an SD card.
     */
    public void install(DownloadRecord paramDownloadRecord) {
        DownloadRecord localDownloadRecord;
        if (paramDownloadRecord != null) {
            localDownloadRecord = this.dataService.findPacketRecord(paramDownloadRecord.gameId, paramDownloadRecord.downloadUrl);
            if (localDownloadRecord == null) {
                promptAndInstall(paramDownloadRecord);
            } else {
                // The extracted flag is keyed by download URL, not by gameId.
                boolean bool = this.app.getPrefs().getBoolean(
                        "pref_extracted_data_package_" + paramDownloadRecord.downloadUrl, false);
                if (bool) {
                    promptAndInstall(paramDownloadRecord);
                } else {
                    if (localDownloadRecord.progress != 3) {
                        app.showAnimationsToast("请下载完\"" + localDownloadRecord.savePath
                                + "\"之后再尝试安装.", null, 0, 0);
                    } else {
                        if (!JsonUtils.hasExternalStorage()) {
                            app.showAnimationsToast("此游戏包含数据包,数据包需要安装到SD卡,请装入SD卡后重试.", null, 0, 0);
                        } else {
                            File localFile = new File(localDownloadRecord.fileName);
                            // The notification id is the hash of the id+url string.
                            // showInstallingNotification and clearInstallingState compute the same
                            // value, so all three address one notification.
                            int i = AppUtils.concatIdAndString(paramDownloadRecord.gameId, paramDownloadRecord.downloadUrl).hashCode();
                            // If the target directory is missing and cannot be created, the record
                            // gets progress 4 and speed 400. A stat line
                            // "installdpfailed`<gameId>`<status>`bcz" is also added.
                            if ((!localFile.exists()) && (!localFile.mkdirs())) {
                                paramDownloadRecord.progress = 4;
                                paramDownloadRecord.speed = 400;
                                PackageStateHelper.dispatchDownload(paramDownloadRecord, "206");
                                this.dataService
                                        .updateRecord(paramDownloadRecord.gameId, paramDownloadRecord.downloadUrl, -1L, -1L, 3,
                                                400);
                                showInstallNotification(paramDownloadRecord.savePath
                                                + " 数据包解压失败", localDownloadRecord.fileName
                                                + " 不存在", i, paramDownloadRecord,
                                        true);
                                String str1 = "installdpfailed`"
                                        + localDownloadRecord.gameId + "`"
                                        + localDownloadRecord.status + "`" + "bcz";
                                StatisticsManager.getInstance().addStat(str1);
                            } else {
                                // The record is marked 6 in memory and in the database before
                                // extraction starts.
                                paramDownloadRecord.progress = 6;
                                paramDownloadRecord.speed = 100;
                                PackageStateHelper.dispatchDownload(paramDownloadRecord, "205");
                                this.dataService.updateRecord(paramDownloadRecord.gameId, paramDownloadRecord.downloadUrl,
                                        -1L, -1L, 6);
                                this.app.getUpgradeChecker().extractDataPackage(localDownloadRecord,
                                        localFile, new ExtractProgressNotifier(this, paramDownloadRecord, i, localDownloadRecord, localFile));
                            }
                        }
                    }
                }
            }
        }
    }

    public void showInstallNotification(String str1, String str2,
                                        int notificationId, DownloadRecord record, boolean showButton) {
        Notification localNotification = new Notification();
        localNotification.icon = R.drawable.notification_icon;
        // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
        localNotification.flags = 16;
        localNotification.tickerText = str1;
        localNotification.contentIntent = this.app.getDownloadPendingIntent();
        DownloadNotification localDownloadNotification = new DownloadNotification(this.app);
        localDownloadNotification.title = record.savePath;
        localDownloadNotification.text1 = str2;
        // Visibility values follow View: 0 is VISIBLE, 4 INVISIBLE, 8 GONE.
        localDownloadNotification.progressVisibility = 8;
        localDownloadNotification.indeterminateVisibility = 8;
        localDownloadNotification.networkIconVisibility = 8;
        localDownloadNotification.text1Visibility = 0;
        localDownloadNotification.text2Visibility = 8;
        if (showButton) {
            localDownloadNotification.buttonVisibility = 0;
            localDownloadNotification.buttonText = "重试";
            // The retry button carries action 5 with the record's gameId and URL.
            localDownloadNotification.setActionIntent(5,
                    record.gameId, record.downloadUrl);
        } else {
            localDownloadNotification.buttonVisibility = 8;
        }
        localDownloadNotification.time = JsonUtils.formatTime(System.currentTimeMillis());
        localDownloadNotification.statusIconRes = R.drawable.icon_notify_install;
        localNotification.contentView = localDownloadNotification.buildRemoteViews();
        this.app.getNotificationManager().notify(notificationId, localNotification);
    }

    /**
     * The first call only sets "pref_slient_prompt" and runs the prompt task. Every later call
     * goes straight to installSilent.
     */
    private void promptAndInstall(DownloadRecord downloadRecord) {
        boolean bool = this.app.getPrefs().getBoolean("pref_slient_prompt", false);
        if (bool) {
            installSilent(downloadRecord);
        } else {
            // The flag is written before the prompt runs, so this path shows the prompt at most
            // once, however the user answers.
            this.app.getPrefs().edit().putBoolean("pref_slient_prompt", true)
                    .commit();
            TaskExecutor.execute(new InstallPromptTask(this, downloadRecord));
        }
    }

    /**
     * Without "silent_install", it falls back to the system installer with a signature check
     * requested and the match flag false.
     */
    final void installSilent(DownloadRecord downloadRecord) {
        boolean bool = this.app.getPrefs().getBoolean("silent_install", false);
        if (bool) {
            NineGameClientApplication localNineGameClientApplication = this.app;
            InstalledGameInfo installedGameInfo = localNineGameClientApplication.getRequestCenter().getInstalledGame(downloadRecord.downloadUrl);
            if (installedGameInfo == null) {
                startSilentInstall(downloadRecord);
            } else {
                // A package already installed under this URL goes through InstallCheckTask instead
                // of installing directly.
                TaskExecutor.execute(new InstallCheckTask(this, downloadRecord, installedGameInfo));
            }
        } else {
            clearInstallingState(downloadRecord, true, false);
        }
    }

    final void startSilentInstall(DownloadRecord downloadRecord) {
        BackProcMessenger.sendParcelable(EventType.PACKAGE_START_SILENT_INSTALL.ordinal(),
                downloadRecord);
        // Database status 5 marks the record as installing. clearInstallingState puts it back to
        // 3.
        this.dataService.updateRecord(downloadRecord.gameId, downloadRecord.downloadUrl,
                -1L, -1L, 5);
        showInstallingNotification(downloadRecord);
    }

    /**
     * Reverts the record to status 3, cancels its installing notification, then hands off to the
     * system installer.
     */
    private void clearInstallingState(DownloadRecord downloadRecord, boolean paramBoolean1, boolean paramBoolean2) {
        BackProcMessenger.sendParcelable(
                EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(),
                downloadRecord);
        this.dataService.updateRecord(downloadRecord.gameId, downloadRecord.downloadUrl, -1L, -1L, 3);
        this.app.getNotificationManager().cancel
                (AppUtils
                        .concatIdAndString(downloadRecord.gameId,
                                downloadRecord.downloadUrl).hashCode());
        launchSystemInstaller(downloadRecord, paramBoolean1, paramBoolean2);
    }

    private void showInstallingNotification(DownloadRecord downloadRecord) {
        int i = AppUtils.concatIdAndString(downloadRecord.gameId, downloadRecord.downloadUrl).hashCode();
        Notification localNotification = new Notification();
        localNotification.icon = R.drawable.notification_icon;
        localNotification.flags = 16;
        localNotification.tickerText = (downloadRecord.savePath + " 开始安装");
        localNotification.contentIntent = this.app.getDownloadPendingIntent();
        DownloadNotification localDownloadNotification = new DownloadNotification(this.app);
        localDownloadNotification.title = downloadRecord.savePath;
        localDownloadNotification.text1 = "安装中...";
        localDownloadNotification.indeterminateVisibility = 0;
        localDownloadNotification.progressVisibility = 4;
        localDownloadNotification.buttonVisibility = 8;
        localDownloadNotification.networkIconVisibility = 8;
        localDownloadNotification.text1Visibility = 0;
        localDownloadNotification.text2Visibility = 8;
        localDownloadNotification.time = JsonUtils.formatTime(System.currentTimeMillis());
        localDownloadNotification.statusIconRes = R.drawable.icon_notify_install;
        localNotification.contentView = localDownloadNotification.buildRemoteViews();
        this.app.getNotificationManager().notify(i, localNotification);
        // The notification is shown before the install starts. DownloadInstallCallback receives
        // the same id so it can update or cancel it.
        this.app.getUpgradeChecker().installRecord(downloadRecord, new DownloadInstallCallback(this, i, downloadRecord));
    }

    /**
     * Asks the UI process to run the system installer; if that message is not delivered,
     * the install is handled here.
     */
    final void launchSystemInstaller(DownloadRecord downloadRecord,
                                      boolean shouldCheckSign, boolean isSignMatched) {
        Bundle localBundle = new Bundle();
        localBundle.putParcelable("download_record", downloadRecord);
        localBundle.putBoolean("should_check_sign", shouldCheckSign);
        localBundle.putBoolean("is_sign_matched", isSignMatched);
        boolean bool = BackProcMessenger.sendParcelable(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY.ordinal(),
                localBundle);
        if (!bool) {
            InstalledGameInfo localInstalledGameInfo = this.app.getRequestCenter().getInstalledGame(downloadRecord.downloadUrl);
            // With an installed copy, PostInstallTask runs instead of the file being opened
            // directly.
            if (localInstalledGameInfo != null) {
                TaskExecutor.execute(new PostInstallTask(this, localInstalledGameInfo, downloadRecord));
            } else {
                openApkFile(downloadRecord.label);
            }
        }
    }

    private boolean signatureMatches(String s1, String s2) {
        String str1 = JsonUtils.getSignature(s1);
        String str2 = JsonUtils.getSignature(s2);
        // Two null signatures count as a match, while one null against a value does not.
        return ((str1 != null) && (str1.equals(str2))) || ((str1 == null) && (str2 == null));
    }

    private void openApkFile(final String path) {
        Uri uri = Uri.parse("file://" + path);
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            this.app.startActivity(localIntent);
        } catch (Exception localException) {
            Logger.logException(localException);
        }
    }

    /**
     * Opens the system installer unless "silent_install" is set. RemoveResultCallback receives the
     * path and opens the system installer when the silent install fails.
     */
    public void installApk(String path) {
        boolean bool = this.app.getPrefs().getBoolean("silent_install", false);
        if (!bool)
            openApkFile(path);
        else
            silentInstallByPath(path, new RemoveResultCallback(this, path));
    }
}
