/*
 * Checks that a game download can start, merges stored download records into GameItem lists, and
 * provides two small install helpers. checkDownloadJson pulls the game id, name, sizes and version
 * limits out of a gameInfo JSON. checkDownloadConditions then tests network, storage, size, free
 * space and Android version, showing a toast for a failure. A version mismatch posts a message-box
 * event whose VersionWarningCallback can start the download again from the same JSON.
 * buildDownloadList and mergeRecords read the download DAO and overwrite each item's record with
 * the stored one.
 */
package cn.lanvitor.module.download;

import android.os.Build;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.PlaceholderInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * A parse failure is logged and reported to statistics, but the checks still run with whatever
     * was parsed before it. For example, a missing "gameInfo" key leaves gameInfo null and the
     * resulting NPE is caught. fileSize then stays 0, so once network and storage pass, the
     * zero-length check refuses the download.
     */
    public static boolean checkDownloadJson(JSONObject data) {
        long fileSize = 0;
        PlaceholderInfo info = null;
        String pchName = "";
        int pchId = -1;
        try {
            JSONObject gameInfo = null;
            JSONObject base = null;
            JSONObject pkg = null;
            JSONObject apk = null;
            JSONArray obb = null;
            if (data.has("gameInfo")) {
                gameInfo = data.getJSONObject("gameInfo");
            }
            if (gameInfo.has("base")) {
                base = gameInfo.getJSONObject("base");
            }
            if (gameInfo.has("pkg")) {
                pkg = gameInfo.getJSONObject("pkg");
            }
            // gameId and gameName are required: getInt and getString throw on a missing key, and a
            // missing "base" throws on null, which ends parsing here with pchId still -1.
            pchId = base.getInt("gameId");
            pchName = base.getString("gameName");
            // Without "pkg", nothing more is read, fileSize stays 0 and the download is refused.
            if (pkg != null) {
                if (pkg.has("apk")) {
                    apk = pkg.getJSONObject("apk");
                }
                if (pkg.has("data")) {
                    obb = pkg.getJSONArray("data");
                }
                // If "apk" is missing, parseVersionInfo returns null, and the size read below
                // throws, so fileSize stays 0.
                info = parseVersionInfo(pchId, pchName, apk);
                // The total is the APK size plus the size of the first "data" entry only. For
                // example, 50,000,000 + 120,000,000 = 170,000,000 bytes is what gets checked
                // against free space.
                fileSize = apk.getLong("fileSize");
                if (obb != null && obb.length() != 0) {
                    fileSize += obb.getJSONObject(0).getLong("fileSize");
                }
            }
        } catch (Exception e) {
            // The stat fields are separated by backticks: tag, the request JSON (or "{}"), then
            // the exception message.
            StatisticsManager.getInstance().addStat("btn_down_error`" + (data != null ? data.toString() : "{}") + "`" + e.getMessage() + "`");
            Logger.error(e);
        }
        return checkDownloadConditions(fileSize, pchName, pchId, info, data);
    }

    /**
     * A lighter check with no size, space or version tests. Being offline or having no storage
     * gives a toast and false; Wi-Fi passes silently; any other state passes with a mobile-data
     * warning toast.
     */
    public static boolean checkNetworkForDownload(long fileSize, String pchName, int pchId, JSONObject confirmCallback) {
        NetworkState state = NetworkUtils.getNetworkState();
        if (state == NetworkState.UNAVAILABLE) {
            NineGameClientApplication.getInstance().showAnimationsToast("请检查网络后再试玩", null, 0, 0);
            return false;
        }
        if (!JsonUtils.hasExternalStorage()) {
            NineGameClientApplication.getInstance().showAnimationsToast("未找到存储卡,请启用后重试.",null , 0, 0);
            return false;
        }
        if (state == NetworkState.WIFI) {
            return true;
        }
        if (state != NetworkState.UNAVAILABLE) {
            NineGameClientApplication.getInstance().showAnimationsToast("当前为2G/3G网络,下载请注意流量哦。", null, R.drawable.toast_icon_sigh, 0);
            return true;
        }
        return false;
    }

    /**
     * The tests run in a fixed order: network, storage, zero size, free space, version, then the
     * mobile-data notice. The first test that fails shows its toast and stops the rest, so a user
     * who is offline with a full card sees only the network message. When the version test fails,
     * the notice is never shown.
     */
    private static boolean checkDownloadConditions(long fileSize, String pchName, int pchId, PlaceholderInfo info, JSONObject confirmCallback) {
        NetworkState state = NetworkUtils.getNetworkState();
        if (state == NetworkState.UNAVAILABLE) {
            NineGameClientApplication.getInstance().showAnimationsToast("启动下载失败,无法连接网络.", null, 0, 0);
            return false;
        }
        if (!JsonUtils.hasExternalStorage()) {
            NineGameClientApplication.getInstance().showAnimationsToast("未找到存储卡,请启用后重试.",null , 0, 0);
            return false;
        }
        // A zero here covers both a real zero and any parse failure upstream.
        if (fileSize == 0) {
            NineGameClientApplication.getInstance().showAnimationsToast("下载内容长度为零.", null, 0, 0);
            return false;
        }
        if (!JsonUtils.hasEnoughSpace(fileSize)) {
            NineGameClientApplication.getInstance().showAnimationsToast("存储卡容量不足," + pchName + "未能下载.", null, 0, 0);
            return false;
        }
        if (!checkVersionCompatibility(info, confirmCallback)) {
            return false;
        }
        if (state == NetworkState.WIFI) {
            return true;
        }
        if (state != NetworkState.UNAVAILABLE) {
            NineGameClientApplication.getInstance().showAnimationsToast("当前为2G/3G网络,下载请注意流量哦。", null, R.drawable.toast_icon_sigh, 0);
            return true;
        }
        return false;
    }

    /**
     * A null info, meaning no version data or a parse failure, always passes. Otherwise it fails
     * when primaryId is above the device's SDK_INT, or, failing that, when secondaryId is below
     * it; a value of 0 or less turns that bound off. For example, primaryId 21 on SDK 19 fails
     * with the "too low" text, and secondaryId 23 on SDK 26 fails with the "too high" text. Only
     * the first failing bound is reported.
     */
    public static boolean checkVersionCompatibility(PlaceholderInfo info, JSONObject confirmCallback) {
        boolean versionOK = true;
        String msg = "";
        if (info == null) {
            return versionOK;
        }
        if (info.primaryId > 0 && info.primaryId > Build.VERSION.SDK_INT) {
            versionOK = false;
            // A non-empty label is wrapped in 《》 and put at the front of the message; primaryName
            // fills the version slot.
            msg = String.format("%s需要安卓%s版本以上才可运行，您的手机系统版本过低可能无法运行，不建议下载。",
                    info.label == null || info.label.equals("") ? "" : String.format("《%s》", info.label),
                    info.primaryName);
        } else if (info.secondaryId > 0 && info.secondaryId < Build.VERSION.SDK_INT) {
            versionOK = false;
            msg = String.format("%s需要安卓%s版本以下才可运行，您的手机系统版本过高可能无法运行，不建议下载。",
                    info.label == null || info.label.equals("") ? "" : String.format("《%s》", info.label),
                    info.secondaryName);
        }
        // On failure, the message and a callback are posted on the event bus as a Pair for a
        // message box, and a warning stat with the rank is recorded. The caller still gets false;
        // the download restarts only through VersionWarningCallback.onFirstConfirmed.
        if (!versionOK) {
            VersionWarningCallback callback = new VersionWarningCallback(info, confirmCallback);
            Pair pair = new Pair();
            pair.first = msg;
            pair.second = callback;
            NineGameClientApplication.getInstance().getEventBus().post(EventType.SHOW_VERSION_INFO_MESSAGE_BOX, pair);
            StatisticsManager.getInstance().addStat("btn_downwarningbox`a`" + info.rank + "`");
        }
        return versionOK;
    }

    /**
     * Each of lowVer, highVer and targetVer is read as "<id>|<name>", so "21|5.0" gives id 21 and
     * name "5.0". A missing key becomes "" through optString; that splits into one segment and
     * leaves the bound unset. A non-numeric id makes the whole result null, so no version check
     * takes place.
     */
    private static PlaceholderInfo parseVersionInfo(int pchId, String pchName, JSONObject apk) {
        PlaceholderInfo info = null;
        try {
            info = new PlaceholderInfo();
            String lowVer = apk.optString("lowVer");
            String highVer = apk.optString("highVer");
            String targetVer = apk.optString("targetVer");
            info.rank = pchId;
            info.label = pchName;

            String[] segments = null;
            if (lowVer != null) {
                segments = lowVer.split("\\|");
                if (segments != null && segments.length >= 2) {
                    info.primaryId = Integer.parseInt(segments[0]);
                    info.primaryName = segments[1];
                }
            }
            if (highVer != null) {
                segments = highVer.split("\\|");
                if (segments != null && segments.length >= 2) {
                    info.secondaryId = Integer.parseInt(segments[0]);
                    info.secondaryName = segments[1];
                }
            }
            if (targetVer != null) {
                segments = targetVer.split("\\|");
                if (segments != null && segments.length >= 2) {
                    info.tertiaryId = Integer.parseInt(segments[0]);
                    info.tertiaryName = segments[1];
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            info = null;
        }
        return info;
    }

    /**
     * With a null map, every stored record is loaded from the DAO and wrapped in a GameItem, and a
     * fresh local map is filled, keyed by concatIdAndString(gameId, downloadUrl). With a map, its
     * values are taken as they are. In both cases, the list then goes through mergeRecords, which
     * loads the records again.
     */
    public static List buildDownloadList(Map map) {
        List gameItems = new ArrayList();
        if (map == null) {
            map = new HashMap();
            DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
            Map<String, DownloadRecord> records = dao.loadRecords();
            for (DownloadRecord item : records.values()) {
                GameItem gameItem = new GameItem(item);
                map.put(AppUtils.concatIdAndString(item.gameId, item.downloadUrl), gameItem);
                gameItems.add(gameItem);
            }
        } else {
            Collection<GameItem> values = map.values();
            for (GameItem item : values) {
                gameItems.add(item);
            }
        }
        return mergeRecords(gameItems);
    }

    /**
     * A null list gives an empty list with no DAO access. Otherwise, the plain and packet record
     * tables are each loaded once and applied to every item in place, and the same list is
     * returned.
     */
    public static List mergeRecords(List gameItems) {
        if (gameItems == null) {
            gameItems = new ArrayList<GameItem>();
        } else {
            DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
            HashMap<String, DownloadRecord> records = dao.loadRecords();
            HashMap<String, DownloadRecord> packetRecords = dao.loadPacketRecords();

            for (final GameItem gameItem : (List<GameItem>) gameItems) {
                mergeGameItemRecord(gameItem, records, packetRecords);
            }
        }
        return gameItems;
    }

    /**
     * The key is concatIdAndString(gameId, downloadUrl), taken from the item's current record. A
     * stored record replaces the item's record. If a packet record shares the key, its start and
     * end times are added. If, in addition, the main progress is 3 and the packet's progress is
     * neither -1 nor 3, the packet's progress wins and both flags are cleared. Without a stored
     * record, PackageStateHelper decides: "300" marks the item installed, "301" marks it as
     * needing an upgrade, and anything else leaves both flags as they are.
     */
    private static void mergeGameItemRecord(GameItem gameItem, Map<String, DownloadRecord> records, Map<String, DownloadRecord> packetRecords) {
        if (gameItem != null && gameItem.record != null) {
            int gameId = gameItem.record.gameId;
            String downloadUrl = gameItem.record.downloadUrl;
            int versiondCode = gameItem.record.versionCode;
            String id_url = AppUtils.concatIdAndString(gameId, downloadUrl);
            DownloadRecord record = records.get(id_url);
            if (record != null) {
                gameItem.record = record;
                if (packetRecords.containsKey(id_url)) {
                    DownloadRecord packetRecord = packetRecords.get(id_url);
                    gameItem.record.startTime += packetRecord.startTime;
                    gameItem.record.endTime += packetRecord.endTime;
                    if (gameItem.record.progress == 3) {
                        if (packetRecord.progress != -1
                                && packetRecord.progress != 3) {
                            gameItem.record.progress = packetRecord.progress;
                            gameItem.installed = false;
                            gameItem.needUpgrade = false;
                        }
                    }
                }
            } else {
                // In this branch record is null, so both of the last arguments are -1.
                String checkResult = PackageStateHelper
                        .checkUpgradeState(
                                downloadUrl,
                                gameId,
                                versiondCode,
                                record == null ? -1 : record.versionCode,
                                record == null ? -1
                                        : record.progress);
                if ("300".equals(checkResult)) {
                    gameItem.installed = true;
                    gameItem.needUpgrade = false;
                }

                if ("301".equals(checkResult)) {
                    gameItem.installed = false;
                    gameItem.needUpgrade = true;
                }
            }
        }
    }

    /**
     * Forwards the record to the IPC client, then records an install stat with the caller's tag
     * and the game id.
     */
    public static void sendInstallEvent(DownloadRecord record, String stats) {
        NineGameClientApplication.getInstance().getIpcClient().sendMessage(20007, record);
        StatisticsManager.getInstance().addStat("btn_install`" + stats + "`" + record.gameId + "`");
    }

    /**
     * Passes the record's game id and URL to DownloadHelper.resumeDownloadById; nothing is
     * installed directly here.
     */
    public static void installRecord(DownloadRecord record) {
        DownloadHelper.resumeDownloadById(record.gameId, record.downloadUrl);
    }

}
