/*
 * Installs downloaded games and extracts their data packages. install looks for a matching data
 * package and either extracts it first or calls promptAndInstall. promptAndInstall prompts once
 * and then hands over to installSilent, which starts a silent install or falls back through
 * clearInstallingState to launchSystemInstaller. Unzipping and silent installs are posted to a
 * worker thread started in the constructor, and other checks go to TaskExecutor. A record is
 * identified by game id plus download URL, and its notification id is the hash of those two joined
 * by concatIdAndString.
 */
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

public class PackageInstaller {

    /**
     * Records handed to installRecord, keyed by game id; a later record with the same id replaces
     * the earlier one.
     */
    private Map recordsById = new ConcurrentHashMap(16, 0.9F, 1);

    /**
     * Data package records queued or being unzipped, keyed by game id; ExtractDataPackageTask
     * removes its entry when unzip returns.
     */
    Map extractingRecords = new ConcurrentHashMap(16, 0.9F, 1);

    NineGameClientApplication app = NineGameClientApplication.getInstance();

    DownloadDao dataService = DaoFactory.getDao(DownloadDao.class);

    /**
     * Started in the constructor; extraction and silent-install tasks are posted to it.
     */
    private TaskExecutor2 worker = new TaskExecutor2();

    /**
     * Static bridges so other classes in this package can call these private methods.
     */
    static void access$300(PackageInstaller installer, DownloadRecord downloadRecord) {
        installer.promptAndInstall(downloadRecord);
    }

    static void access$400(PackageInstaller installer, DownloadRecord downloadRecord,
                           boolean shouldCheckSign, boolean isSignMatched) {
        installer.clearInstallingState(downloadRecord, shouldCheckSign, isSignMatched);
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

    public void extractDataPackage(DownloadRecord record,
                                   File targetDir, ProgressListener listener) {
        // The entry is registered before posting, so it exists while the task waits in the queue.
        this.extractingRecords.put(Integer.valueOf(record.gameId),
                record);
        this.worker.post(new ExtractDataPackageTask(this, record,
                targetDir, listener));
    }

    public void installRecord(DownloadRecord record,
                              final ResultCallback callback) {
        this.recordsById.put(Integer.valueOf(record.gameId),
                record);
        // The record's label is used as the APK file path, here and in the system-installer
        // fallback.
        String path = record.label;
        silentInstallByPath(path, callback);
    }

    private void silentInstallByPath(String path, ResultCallback callback) {
        this.worker.post(new SilentInstallByPathTask(this, path, callback));
    }

    public void install(DownloadRecord record) {
        DownloadRecord dataPackageRecord;
        if (record != null) {
            // A data package is matched by the same game id and download URL as the APK record;
            // without one, the APK is installed directly.
            dataPackageRecord = this.dataService.findPacketRecord(record.gameId, record.downloadUrl);
            if (dataPackageRecord == null) {
                promptAndInstall(record);
            } else {
                // A per-URL preference flag marks a package that was already extracted, so it is
                // not unzipped again.
                boolean extracted = this.app.getPrefs().getBoolean(
                        "pref_extracted_data_package_" + record.downloadUrl, false);
                if (extracted) {
                    promptAndInstall(record);
                } else {
                    // Any progress other than 3 stops the install with a toast naming the package
                    // that must finish downloading first.
                    if (dataPackageRecord.progress != 3) {
                        app.showAnimationsToast("请下载完\"" + dataPackageRecord.savePath
                                + "\"之后再尝试安装.", null, 0, 0);
                    } else {
                        // Without external storage nothing is extracted, and the toast asks for an
                        // SD card.
                        if (!JsonUtils.hasExternalStorage()) {
                            app.showAnimationsToast("此游戏包含数据包,数据包需要安装到SD卡,请装入SD卡后重试.", null, 0, 0);
                        } else {
                            File targetDir = new File(dataPackageRecord.fileName);
                            // This is the same id formula used by showInstallingNotification and
                            // clearInstallingState, so these notifications share one slot per
                            // record.
                            int notificationId = AppUtils.concatIdAndString(record.gameId, record.downloadUrl).hashCode();
                            // mkdirs runs only when the directory is missing. If creating it
                            // fails, the record gets progress 4 and speed 400, status 3 with 400
                            // is stored, a notification with a retry button is shown, and a stat
                            // of the form installdpfailed`gameId`status`bcz is recorded.
                            if ((!targetDir.exists()) && (!targetDir.mkdirs())) {
                                record.progress = 4;
                                record.speed = 400;
                                PackageStateHelper.dispatchDownload(record, "206");
                                this.dataService
                                        .updateRecord(record.gameId, record.downloadUrl, -1L, -1L, 3,
                                                400);
                                showInstallNotification(record.savePath
                                                + " 数据包解压失败", dataPackageRecord.fileName
                                                + " 不存在", notificationId, record,
                                        true);
                                String stat = "installdpfailed`"
                                        + dataPackageRecord.gameId + "`"
                                        + dataPackageRecord.status + "`" + "bcz";
                                StatisticsManager.getInstance().addStat(stat);
                            } else {
                                // When the directory is ready, the record moves to progress 6
                                // before extraction starts. ExtractProgressNotifier receives the
                                // notification id, both records and the directory.
                                record.progress = 6;
                                record.speed = 100;
                                PackageStateHelper.dispatchDownload(record, "205");
                                this.dataService.updateRecord(record.gameId, record.downloadUrl,
                                        -1L, -1L, 6);
                                this.app.getUpgradeChecker().extractDataPackage(dataPackageRecord,
                                        targetDir, new ExtractProgressNotifier(this, record, notificationId, dataPackageRecord, targetDir));
                            }
                        }
                    }
                }
            }
        }
    }

    public void showInstallNotification(String ticker, String text,
                                        int notificationId, DownloadRecord record, boolean showButton) {
        // Flag 16 is FLAG_AUTO_CANCEL, and visibility 0 and 8 are View.VISIBLE and View.GONE, so
        // only the text line shows, plus a retry button when showButton is true.
        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.flags = 16;
        notification.tickerText = ticker;
        notification.contentIntent = this.app.getDownloadPendingIntent();
        DownloadNotification downloadNotification = new DownloadNotification(this.app);
        downloadNotification.title = record.savePath;
        downloadNotification.text1 = text;
        downloadNotification.progressVisibility = 8;
        downloadNotification.indeterminateVisibility = 8;
        downloadNotification.networkIconVisibility = 8;
        downloadNotification.text1Visibility = 0;
        downloadNotification.text2Visibility = 8;
        if (showButton) {
            downloadNotification.buttonVisibility = 0;
            downloadNotification.buttonText = "重试";
            downloadNotification.setActionIntent(5,
                    record.gameId, record.downloadUrl);
        } else {
            downloadNotification.buttonVisibility = 8;
        }
        downloadNotification.time = JsonUtils.formatTime(System.currentTimeMillis());
        downloadNotification.statusIconRes = R.drawable.icon_notify_install;
        notification.contentView = downloadNotification.buildRemoteViews();
        this.app.getNotificationManager().notify(notificationId, notification);
    }

    private void promptAndInstall(DownloadRecord downloadRecord) {
        // The first call sets pref_slient_prompt and posts InstallPromptTask; once the pref is
        // set, later calls go straight to installSilent. The pref is committed before the task
        // runs, so a second call made during the prompt also skips it.
        boolean prompted = this.app.getPrefs().getBoolean("pref_slient_prompt", false);
        if (prompted) {
            installSilent(downloadRecord);
        } else {
            this.app.getPrefs().edit().putBoolean("pref_slient_prompt", true)
                    .commit();
            TaskExecutor.execute(new InstallPromptTask(this, downloadRecord));
        }
    }

    final void installSilent(DownloadRecord downloadRecord) {
        // Without silent_install, the record goes to the system installer with shouldCheckSign
        // true and isSignMatched false.
        boolean silentInstallEnabled = this.app.getPrefs().getBoolean("silent_install", false);
        if (silentInstallEnabled) {
            NineGameClientApplication application = this.app;
            // When a game is already installed for this URL, InstallCheckTask runs on TaskExecutor
            // instead of starting the install directly.
            InstalledGameInfo installedGameInfo = application.getRequestCenter().getInstalledGame(downloadRecord.downloadUrl);
            if (installedGameInfo == null) {
                startSilentInstall(downloadRecord);
            } else {
                TaskExecutor.execute(new InstallCheckTask(this, downloadRecord, installedGameInfo));
            }
        } else {
            clearInstallingState(downloadRecord, true, false);
        }
    }

    final void startSilentInstall(DownloadRecord downloadRecord) {
        // Other processes are told first; then the record is stored with status 5, and the
        // installing notification, which also queues the install, is shown.
        BackProcMessenger.sendParcelable(EventType.PACKAGE_START_SILENT_INSTALL.ordinal(),
                downloadRecord);
        this.dataService.updateRecord(downloadRecord.gameId, downloadRecord.downloadUrl,
                -1L, -1L, 5);
        showInstallingNotification(downloadRecord);
    }

    private void clearInstallingState(DownloadRecord downloadRecord, boolean shouldCheckSign, boolean isSignMatched) {
        // Resets the record to status 3 and cancels its notification before launching the system
        // installer, so no installing notification is left behind.
        BackProcMessenger.sendParcelable(
                EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(),
                downloadRecord);
        this.dataService.updateRecord(downloadRecord.gameId, downloadRecord.downloadUrl, -1L, -1L, 3);
        this.app.getNotificationManager().cancel
                (AppUtils
                        .concatIdAndString(downloadRecord.gameId,
                                downloadRecord.downloadUrl).hashCode());
        launchSystemInstaller(downloadRecord, shouldCheckSign, isSignMatched);
    }

    private void showInstallingNotification(DownloadRecord downloadRecord) {
        int notificationId = AppUtils.concatIdAndString(downloadRecord.gameId, downloadRecord.downloadUrl).hashCode();
        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.flags = 16;
        notification.tickerText = (downloadRecord.savePath + " 开始安装");
        notification.contentIntent = this.app.getDownloadPendingIntent();
        DownloadNotification downloadNotification = new DownloadNotification(this.app);
        downloadNotification.title = downloadRecord.savePath;
        downloadNotification.text1 = "安装中...";
        // Indeterminate 0 shows a spinner and progress 4 keeps the bar's space while hiding it;
        // the button is gone.
        downloadNotification.indeterminateVisibility = 0;
        downloadNotification.progressVisibility = 4;
        downloadNotification.buttonVisibility = 8;
        downloadNotification.networkIconVisibility = 8;
        downloadNotification.text1Visibility = 0;
        downloadNotification.text2Visibility = 8;
        downloadNotification.time = JsonUtils.formatTime(System.currentTimeMillis());
        downloadNotification.statusIconRes = R.drawable.icon_notify_install;
        notification.contentView = downloadNotification.buildRemoteViews();
        this.app.getNotificationManager().notify(notificationId, notification);
        // DownloadInstallCallback receives the same notification id used for this notification.
        this.app.getUpgradeChecker().installRecord(downloadRecord, new DownloadInstallCallback(this, notificationId, downloadRecord));
    }

    /**
     * Asks the UI process to run the system installer; if that message is not delivered,
     * the install is handled here.
     */
    final void launchSystemInstaller(DownloadRecord downloadRecord,
                                      boolean shouldCheckSign, boolean isSignMatched) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("download_record", downloadRecord);
        bundle.putBoolean("should_check_sign", shouldCheckSign);
        bundle.putBoolean("is_sign_matched", isSignMatched);
        boolean sent = BackProcMessenger.sendParcelable(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY.ordinal(),
                bundle);
        if (!sent) {
            InstalledGameInfo installedGameInfo = this.app.getRequestCenter().getInstalledGame(downloadRecord.downloadUrl);
            // With an installed game for the URL, PostInstallTask handles the record; otherwise
            // the APK at the label path is opened directly, and the signature flags are not used.
            if (installedGameInfo != null) {
                TaskExecutor.execute(new PostInstallTask(this, installedGameInfo, downloadRecord));
            } else {
                openApkFile(downloadRecord.label);
            }
        }
    }

    private boolean signatureMatches(String s1, String s2) {
        String signature1 = JsonUtils.getSignature(s1);
        String signature2 = JsonUtils.getSignature(s2);
        // Returns true when both signatures are equal non-null strings or both are null; for
        // example, ("abc", null) gives false and (null, null) gives true.
        return ((signature1 != null) && (signature1.equals(signature2))) || ((signature1 == null) && (signature2 == null));
    }

    private void openApkFile(final String path) {
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            this.app.startActivity(intent);
        } catch (Exception e) {
            // Start failures, such as no activity handling the intent, are only logged, and the
            // caller gets no signal.
            Logger.logException(e);
        }
    }

    /**
     * Opens the system installer unless "silent_install" is set. RemoveResultCallback receives the
     * path and opens the system installer when the silent install fails.
     */
    public void installApk(String path) {
        boolean silentInstallEnabled = this.app.getPrefs().getBoolean("silent_install", false);
        if (!silentInstallEnabled)
            openApkFile(path);
        else
            silentInstallByPath(path, new RemoveResultCallback(this, path));
    }
}
