/*
 * Starts, resumes, pauses and stops downloads, and turns a game's JSON description into stored
 * download records, from either the main process or the download service process. Each request
 * method checks isInMainProcess. In the main process it sends an IPC message with a numeric code
 * and a Bundle; otherwise it calls the running DownloadService instance, or starts the service
 * when none exists. buildRecords parses gameInfo into one APK record plus one record per data
 * packet. createRecord builds the file paths, checks them with requireWithin, stores the row,
 * posts events, reports stats and sends IPC message 20001.
 */
package cn.lanvitor.module.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.system.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理下载相关调用, 适用于主/服务进程.
 */
public class DownloadHelper {
    /**
     * Matches "/sdcard" after any number of "/mnt" prefixes, ignoring case, so both
     * "/mnt/sdcard/x" and "/SDCARD/x" match.
     */
    private static final Pattern sdcardPattern = Pattern.compile("(?:/mnt)*/sdcard", Pattern.CASE_INSENSITIVE);

    /** A /sdcard path on the device's external storage, as createRecord rewrites a data packet's extractTo. */
    public static String onExternalStorage(String path) {
        // Every match anywhere in the path is replaced, not only a leading one. For example, with
        // storage at /storage/emulated/0, "/mnt/sdcard/games" becomes "/storage/emulated/0/games".
        return sdcardPattern.matcher(path).replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void startDownload(JSONObject info, boolean checkNetwork) {
        startDownloadWithView(null, info, checkNetwork);
    }

    public static void startDownloadWithView(WebView v, JSONObject info, boolean checkNetwork) {
        startDownloadWithCallback(v, info, checkNetwork, null);
    }

    /**
     * When checkNetwork is false, the JSON check is skipped and the records are built at once.
     * buildRecords receives sendMessage false here, so every 20001 message it sends carries
     * add_queue false. cb may be null.
     */
    public static void startDownloadWithCallback(WebView v, JSONObject info, boolean checkNetwork, JsonCallback cb) {
        try {
            boolean isStartDownload = !checkNetwork || DownloadUtils.checkDownloadJson(info);
            if (isStartDownload) {
                buildRecords(info, false);
                if (cb != null) {
                    cb.onSuccess(info);
                }
            } else {
                if (cb != null) {
                    cb.onFailure(info);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            if (cb != null) {
                cb.onFailure(info);
            }
            NineGameClientApplication.getInstance().showAnimationsToast("启动下载任务失败.", null, 0, 0);
            StatisticsManager.getInstance().addStat("btn_down_error`" + info.toString() + "`" + e.getMessage() + "`");
        }
    }

    /**
     * cb is used without a null check, so it must be non-null. Each element must be a JSONObject:
     * the cast sits outside the try, so a wrong element aborts the whole loop. Entries rejected by
     * checkDownloadJson are skipped silently. Failing entries show a toast and a stat, and the
     * loop goes on. The callback receives the gameInfo sub-object, not the whole entry.
     */
    public static void startDownloadList(List infoList, JsonCallback cb) {
        for (Object elem : infoList) {
            JSONObject info = (JSONObject) elem;
            try {
                JSONObject gameInfo = info.getJSONObject("gameInfo");
                boolean isStartDownload = DownloadUtils.checkDownloadJson(info);
                if (isStartDownload) {
                    buildRecords(info, false);
                    cb.onSuccess(gameInfo);
                }
            } catch (Exception e) {
                NineGameClientApplication.getInstance().showAnimationsToast("启动下载任务失败.", null, 0, 0);
                StatisticsManager.getInstance().addStat("btn_down_error`" + info.toString() + "`" + e.getMessage() + "`");
            }
        }
    }

    public static void resumeDownloadById(int gameId, String pkgName) {
        resumeDownload(gameId, pkgName, null);
    }
    
    /**
     * Does nothing when there is no APK record. needed is endTime minus startTime of the APK
     * record, plus the same for its packet record if one exists. For example, 100-40 plus 30-10
     * gives 80. When the sum is zero or less, the network check is skipped and the download is
     * dispatched directly.
     */
    public static void resumeDownload(int gameId, String pkgName, JSONObject infoJson) {
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        DownloadRecord apkRecord = dao.findRecord(gameId, pkgName);
        if (apkRecord != null) {
            long needed = apkRecord.endTime - apkRecord.startTime;
            DownloadRecord dpRecord = dao.findPacketRecord(gameId, pkgName);
            if (dpRecord != null) {
                needed += (dpRecord.endTime - dpRecord.startTime);
            }
            boolean isResumeDownload = needed <= 0 || DownloadUtils.checkNetworkForDownload(needed, apkRecord.savePath, apkRecord.gameId, infoJson);
            if (isResumeDownload) {
                dispatchDownload(gameId, pkgName, infoJson);
            }
        }
    }

    /**
     * In the main process this sends message 20003, with "{}" standing in for a null JSON. In the
     * service process it calls the service instance directly. The start-service intent carries no
     * extras, so the arguments are not forwarded when the service is not running.
     */
    private static void dispatchDownload(int gameId, String pkgName, JSONObject infoJson) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.isInMainProcess()) {
            ForeProcMessenger messenger = app.getIpcClient();
            Bundle data = new Bundle();
            data.putInt("game_id", gameId);
            data.putString("pkg_name", pkgName);
            data.putString("json_object", infoJson != null ? infoJson.toString() : "{}");
            messenger.sendMessage(20003, data);
        } else {
            if (DownloadService.instance != null) {
                DownloadService.instance.removeDownloadTask(gameId, pkgName, infoJson);
            } else {
                Context ctx = app;
                ctx.startService(new Intent(ctx, DownloadService.class));
            }
        }
    }
    
    public static void startDownloadById(int gameId, String pkgName, boolean callbackJs) {
        startDownloadByIdWithExtra(gameId, pkgName, callbackJs, null);
    }
    
    /**
     * Main-process path: message 20002 with download_error always false and the extra JSON, or
     * "{}" when it is null. Otherwise the call goes to the running service or starts it, following
     * the same pattern as dispatchDownload.
     */
    public static void startDownloadByIdWithExtra(int gameId, String pkgName, boolean callbackJs, JSONObject extraData) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.isInMainProcess()) {
            Bundle data = new Bundle();
            data.putInt("game_id", gameId);
            data.putString("pkg_name", pkgName);
            data.putBoolean("should_callback_js", callbackJs);
            data.putBoolean("download_error", false);
            data.putString("json_object", extraData != null ? extraData.toString() : "{}");
            app.getIpcClient().sendMessage(20002, data);
        } else {
            if (DownloadService.instance != null) {
                DownloadService.instance.stopDownloadTask(gameId, pkgName, callbackJs, false, extraData);
            } else {
                Context ctx = app;
                ctx.startService(new Intent(ctx, DownloadService.class));
            }
        }
    }

    /**
     * Message 20005 maps cleanMenu to cancel_notify and passes autoStop as auto_stop.
     */
    public static void stopDownloadService(boolean cleanMenu, boolean autoStop) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.isInMainProcess()) {
            Bundle data = new Bundle();
            data.putBoolean("cancel_notify", cleanMenu);
            data.putBoolean("auto_stop", autoStop);
            app.getIpcClient().sendMessage(20005, data);
        } else {
            if (DownloadService.instance != null) {
                DownloadService.instance.stopAllDownloads(cleanMenu, autoStop);
            } else {
                Context ctx = app;
                ctx.startService(new Intent(ctx, DownloadService.class));
            }
        }
    }

    public static void stopAllDownloads() {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.isInMainProcess()) {
            // Message 20006 carries no data.
            app.getIpcClient().sendMessage(20006, null);
        } else {
            if (DownloadService.instance != null) {
                DownloadService.instance.pauseAllDownloads();
            } else {
                Context ctx = app;
                ctx.startService(new Intent(ctx, DownloadService.class));
            }
        }
    }
    
    static void updateDownloadRecord(final DownloadRecord record) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.isInMainProcess()) {
            // Here the record itself is the message payload, not a Bundle.
            app.getIpcClient().sendMessage(20004, record);
        } else {
            if (DownloadService.instance != null) {
                DownloadService.instance.cancelDownload(record);
            } else {
                Context ctx = app;
                ctx.startService(new Intent(ctx, DownloadService.class));
            }
        }
    }

    /**
     * Throws JSONException when any required key is missing. The required keys are gameInfo.base
     * gameId, gameName, category and gameIcon, and gameInfo.pkg.apk pkgName, versionName,
     * versionCode, downloadUrl, fileSize and pkgId. Each packet entry needs downloadUrl, fileSize
     * and pkgId.
     */
    private static DownloadRecord[] buildRecords(JSONObject info, boolean sendMessage) throws JSONException {
        JSONObject gameInfo = info.getJSONObject("gameInfo");
        JSONObject baseInfo = gameInfo.getJSONObject("base");
        JSONObject pkgInfo = gameInfo.getJSONObject("pkg");
        JSONObject apkInfo = pkgInfo.getJSONObject("apk");
        JSONArray dpArray = pkgInfo.has("data") ? pkgInfo.getJSONArray("data") : null;

        int gameId = baseInfo.getInt("gameId");
        String label = baseInfo.getString("gameName");
        String type = baseInfo.getString("category");

        boolean hasDP = dpArray != null && dpArray.length() > 0;
        if (hasDP) {
        }
        String iconUrl = baseInfo.getString("gameIcon");

        String pkgName = apkInfo.getString("pkgName");
        String versionName = apkInfo.getString("versionName");
        int versionCode = apkInfo.getInt("versionCode");

        // There is one slot for the APK plus one per data entry. For example, two entries give
        // three records: records[0] is the APK, and records[1] and records[2] come from data[0]
        // and data[1]. An empty array gives a single record.
        DownloadRecord[] records = new DownloadRecord[(dpArray != null ? dpArray.length() + 1 : 1)];
        String extractTo = "";
        int isDefaultCh = JsonUtils.getBoolean(apkInfo, "isDefaultCh") ? 1 : 0;
        // A missing, zero or negative oldGameId falls back to gameId.
        int oldGameId = JsonUtils.getInt(baseInfo, "oldGameId", 0);
        if (oldGameId <= 0) {
            oldGameId = gameId;
        }
        String ch = null;
        // With isDefaultCh set, the channel is overrideChId, or the app's default channel when
        // that is empty. Otherwise it is chId. Any non-empty id that fails isValidChannelId is
        // converted.
        if (isDefaultCh == 1) {
            ch = JsonUtils.getString(apkInfo, "overrideChId");
            if (TextUtils.isEmpty(ch)) {
                ch = AppUtils.getDefaultChannelId(NineGameClientApplication.getInstance());
            }
        } else {
            ch = JsonUtils.getString(apkInfo, "chId");
        }
        if (!TextUtils.isEmpty(ch)) {
            if (!AppUtils.isValidChannelId(ch)) {
                ch = AppUtils.convertChannelId(ch);
            }
        }

        // Only the first packet's extractPath is read, and every record shares it, including the
        // APK record.
        if (records.length > 1) {
            if (dpArray.getJSONObject(0).has("extractPath")) {
                extractTo = dpArray.getJSONObject(0).getString("extractPath");
            }
        }

        // The APK record has fileType 0, progress -1 and an empty title.
        records[0] = createRecord(gameId, pkgName, label, versionName, versionCode, apkInfo.getString("downloadUrl"), iconUrl, "", apkInfo.getLong("fileSize"), -1, type, 0, extractTo, apkInfo.getInt("pkgId"), sendMessage, records.length > 1, ch, isDefaultCh, oldGameId, info);

        for (int i = 1; i < records.length; i++) {
            JSONObject dpInfo = dpArray.getJSONObject(i - 1);
            records[i] = createRecord(gameId, pkgName, label, versionName, versionCode, dpInfo.getString("downloadUrl"), iconUrl, "", dpInfo.getLong("fileSize"), -1, type, 1, extractTo, dpInfo.getInt("pkgId"), sendMessage, records.length > 1, ch, isDefaultCh, oldGameId, info);
        }
        return records;
    }

    /**
     * Builds the local paths, rejecting any that escape their base directory. For example, pkgName
     * com.x, versionCode 12 and pkgId 345 give <apksDir>/com.x.12_345.apk, or .zip for a packet.
     * An APK keeps extractTo unchanged, but its /sdcard-rewritten form must still lie under
     * external storage. A packet stores the rewritten extractTo, or <external>/Android/obb when
     * extractTo is empty.
     */
    private static DownloadRecord createRecord(int gameId, String pkgName, String label, String versionName, int versionCode, String downloadUrl,
            String iconUrl, String title, long fileSize, int progress, String category, int fileType, String extractTo, int pkgId, boolean sendMessage,
            boolean logDp, String ch, int isDefaultCh, int oldGameId, JSONObject infoJson) {

        String downloadDir = AppUtils.getApksDir(NineGameClientApplication.getInstance()).toString();

        String filePath = "";
        String extractToPath = "";
        // 拼装.apk/.zip文件路径
        if (fileType == 0) {
            filePath = requireWithin(downloadDir, JsonUtils.obtainStringBuilder().append(downloadDir).append('/').append(pkgName).append('.')
                    .append(versionCode).append('_').append(pkgId).append(".apk").toString());
            extractToPath = extractTo;
            if (extractTo != null && extractTo.length() > 0) {
                requireWithin(Environment.getExternalStorageDirectory().getAbsolutePath(), onExternalStorage(extractTo));
            }
        }
        else {
            filePath = requireWithin(downloadDir, JsonUtils.obtainStringBuilder().append(downloadDir).append('/').append(pkgName).append('.')
                    .append(versionCode).append('_').append(pkgId).append(".zip").toString());
            String dpDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (extractTo != null && extractTo.length() > 0) {
                extractToPath = requireWithin(dpDir, sdcardPattern.matcher(extractTo).replaceAll(dpDir));
            }
            else {
                extractToPath = dpDir + "/Android/obb";
            }
        }
        // 解析icon文件路径
        String iconPath = "";

        if (iconUrl != null && iconUrl.length() > 0) {
            try {
                String fileName = URI.create(iconUrl).getPath();
                fileName = fileName.substring(fileName.lastIndexOf('/'));
                String iconDir = AppUtils.getIconDir(NineGameClientApplication.getInstance()).toString();
                iconPath = requireWithin(iconDir, JsonUtils.obtainStringBuilder().append(iconDir).append(fileName).toString());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        DownloadRecord record = new DownloadRecord(gameId, pkgName, label, versionName, versionCode, downloadUrl, filePath, iconUrl, iconPath, title, 0L, fileSize,
                0, 100, progress, category, fileType, extractToPath, pkgId, ch, isDefaultCh, oldGameId);
        boolean flag = false;

        // APK rows are inserted, announced on the event bus, reported with the action of the first
        // statInfo entry, and their icon is cached. An entry without an action uses "btn_down",
        // and a missing statInfo array falls back to "btn_down" as well.
        if (fileType == 0) {
            flag = DaoFactory.getDao(DownloadDao.class).insertRecord(record);
            NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, record, 2);

            try {
                JSONArray statInfo = infoJson.getJSONArray("statInfo");
                String action = statInfo.getJSONObject(0).optString("action", "btn_down");
                StatReporter.reportAction(infoJson, action, "ad_down");
            } catch (JSONException e) {
                StatReporter.reportAction(infoJson, "btn_down", "ad_down");
                Logger.error(e);
            }

            cacheIcon(record);
        } else {
            flag = DaoFactory.getDao(DownloadDao.class).savePacketRecord(record);
            StatisticsManager.getInstance().addStat("btn_downdp`a`" + record.gameId + "`" + record.status);
        }
        // Message 20001 is sent either way. add_queue follows sendMessage only when the row was
        // stored, and is false otherwise.
        if (flag) {
            Bundle data = new Bundle();
            data.putParcelable("parcelable_val", record);
            data.putBoolean("add_queue", sendMessage);
            ForeProcMessenger messenger = NineGameClientApplication.getInstance().getIpcClient();
            messenger.sendMessage(20001, data);
        } else {
            Bundle data = new Bundle();
            data.putParcelable("parcelable_val", record);
            data.putBoolean("add_queue", false);
            ForeProcMessenger messenger = NineGameClientApplication.getInstance().getIpcClient();
            messenger.sendMessage(20001, data);
        }
        return record;
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links. The target may equal
     * the base or lie under the base plus a separator. The separator keeps "/data/apks2" from
     * passing for base "/data/apks". The original path string is returned, not its canonical form.
     * An IOException is rethrown as IllegalArgumentException.
     */
    private static String requireWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!target.equals(basePath) && !target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IllegalArgumentException("path outside " + basePath + ": " + path);
            }
            return path;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void cacheIcon(DownloadRecord record) {
        try {
            // The destination path is taken from record.category. The cache lookup runs only when
            // no file exists there. Every case except a cache hit ends in a download.
            String iconPath = record.category;
            if (!NativeUtil.fileExists(iconPath)) {
                String cacheDir = AppUtils.getIconCacheDir(NineGameClientApplication.getInstance()).getAbsolutePath();
                String fileName = iconPath.substring(iconPath.lastIndexOf('/'));
                String cacheIcon = cacheDir + fileName;
                if (NativeUtil.fileExists(cacheIcon)) {
                    JsonUtils.copyFile(cacheIcon, iconPath);
                    NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, record, 1);
                    return;
                }
                // A name without '-' gets '_' put before each '.', and a name with '-' loses every
                // '_'. For example, "/icon.png" becomes "/icon_.png" and "/a-b_c.png" becomes
                // "/a-bc.png".
                String diff = ((fileName.indexOf('-') == -1) ? (fileName.replace(".", "_.")) : (fileName.replace("_", "")));
                cacheIcon = cacheDir + diff;

                if (NativeUtil.fileExists(cacheIcon)) {
                    JsonUtils.copyFile(cacheIcon, iconPath);
                    NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, record, 1);
                    return;
                }
            }
            // Fetched into <iconDir>/<gameId>.img (or a name built from downloadUrl and packageName
            // when gameId is not positive), which the listener then moves onto the icon path.
            String downloadPath = record.gameId > 0 ? (AppUtils.getIconDir(NineGameClientApplication.getInstance()).toString() + "/" + record.gameId + ".img")
                    : (AppUtils.getIconDir(NineGameClientApplication.getInstance()).toString() + "/" + record.downloadUrl + "_" + record.packageName + ".img");
            NineGameClientApplication.getInstance().getMessageDispatcher().downloadFile(record.iconUrl, downloadPath, new IconDownloadListener(record, downloadPath));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Stored download states may be reset only while no DownloadService runs: its rows in
     * progress are then left over from a process that died.
     */
    public static boolean shouldReset() {
        Context context = NineGameClientApplication.getInstance();
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both the class name and the package name must match, so a same-named service from
        // another app does not count. A null service list counts as no service running.
        List<android.app.ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (android.app.ActivityManager.RunningServiceInfo info : services) {
                if (DownloadService.class.getName().equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasPendingTasks() {
        // True when any stored record has one of these six status values.
        int[] flags = new int[] { 0, 1, 8, 7, 9, 4 };
        return hasTasksInStates(flags);
    }

    public static boolean hasTasksInStates(int[] states) {
        return DaoFactory.getDao(DownloadDao.class).hasAnyRecord(states);
    }
    
    public static JSONObject loadDownloadSummary() {
        return DaoFactory.getDao(DownloadDao.class).getAllProgress();
    }
    
    public static void enqueueDownload(DownloadRecord record, boolean retry) {
        // Hands the record and the retry flag to a DeleteDownloadRecordTask run by TaskExecutor.
        TaskExecutor.execute(new DeleteDownloadRecordTask(record, retry));
    }
    
    /**
     * A null record does nothing. The packet record is looked up before the main row is deleted,
     * because its status and label are still needed for the packet deletion, the stats and the
     * file removal further down.
     */
    static void deleteDownloadTask(DownloadRecord record, boolean retry) {
        if (record != null) {
            NineGameClientApplication ngApp = NineGameClientApplication.getInstance();
            DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
            DownloadRecord dpRecord = dao.findPacketRecord(record.gameId, record.downloadUrl);
            dao.deleteRecord(record.gameId, record.downloadUrl);
            if (dpRecord != null) {
                dao.deletePacket(dpRecord.status);
            }
            // Unless progress is 3, a stat is built from the three values read back, in the order
            // length, downloaded and time. For example, gameId 7 and info {1200, 500, 2000} give
            // "btn_delete`wdyx_qbyx_pp`7`2000_500_1200", and no info gives "0_0_0". Failures here
            // are only logged as warnings.
            if (record.progress != 3) {
                try {
                    long[] downloadInfo = DownloadConfigReader.readDownloadInfoWithType(ngApp, record);
                    if (downloadInfo != null) {
                        StatisticsManager.getInstance().addStat(String.format("btn_delete`wdyx_qbyx_pp`%d`%d_%d_%d",
                                new Object[] { record.gameId, downloadInfo[2], downloadInfo[1], downloadInfo[0] }));
                        Logger.debug("Download#deleted unfinished download task, time consumed: %d, downloaded: %d, file length: %d", downloadInfo[0], downloadInfo[1], downloadInfo[2]);
                    } else {
                        StatisticsManager.getInstance().addStat(String.format("btn_delete`wdyx_qbyx_pp`%d`0_0_0", new Object[] { record.gameId }));
                    }
                    StatisticsManager.getInstance().addStat("btn_deleteapktask`a`" + record.gameId + "`");
                    if (dpRecord != null) {
                        StatisticsManager.getInstance().addStat("btn_deletedp`a`" + record.gameId + "`" + record.status);
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                }
            } else {
                StatisticsManager.getInstance().addStat("btn_deleteapk`wdyx_qbyx_pp`" + record.gameId + "`");
            }
            // Runs after the row is deleted, so listeners see the package state without this
            // download. Clearing the extracted-data flag and checking storage size follow.
            broadcastPkgState(record);
            SharedPreferences prefs = ngApp.getPrefs();
            prefs.edit().remove("pref_extracted_data_package_" + record.downloadUrl).commit();

            TaskExecutor.execute(new SdcardSizeCheckTask(ngApp));
            // With retry true, the files stay on disk. Otherwise the label file and its .cfg, the
            // category file, and the packet's label file and its .cfg are deleted.
            if (!retry) {
                JsonUtils.deleteFile(record.label);
                JsonUtils.deleteFile(record.category);
                JsonUtils.deleteFile(record.label + ".cfg");
                if (dpRecord != null) {
                    JsonUtils.deleteFile(dpRecord.label);
                    JsonUtils.deleteFile(dpRecord.label + ".cfg");
                }
            }
        }
    }

    private static void broadcastPkgState(DownloadRecord record) {
        NineGameClientApplication ngApp = NineGameClientApplication.getInstance();
        Bundle data = new Bundle();
        data.putParcelable("download_record", record);
        InstalledGameInfo installedGame = ngApp.getRequestCenter().getInstalledGame(record.downloadUrl);
        // State "0" means the package is not installed. "301" means the installed versionCode is
        // below the record's, and "300" means it is the same or newer. For example, installed 10
        // against record 12 gives "301".
        String state = "0";
        if (installedGame != null) {
            state = installedGame.versionCode < record.versionCode ? "301" : "300";
        }
        data.putInt("gameId", record.gameId);
        data.putString("pkgName", record.downloadUrl);
        data.putString("state", state);
        data.putString("data", "{}");
        BackProcMessenger.sendParcelable(EventType.WEBVIEW_PKG_STATES_CHANGE.ordinal(), data);
    }
}
