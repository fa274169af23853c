/*
 * Handles a newly added package, run through TaskExecutor by PackageReceiver. It looks for a
 * download record matching the installed APK; a match is marked status 3, has its channel data
 * saved or reported, goes to DownloadHelper.enqueueDownload with a flag from the auto_delete_pkg
 * preference, and yields an install statistic tagged by how the download began. Without a match,
 * game id and name come from a JSON preference keyed by package name. Either way the game is
 * reported to the server, stored in the config manager and its notification cancelled.
 */
package cn.lanvitor.biz.install;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.net.request.ApiRequests;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PackageAddedTask implements Runnable {

    final PackageReceiver receiver;
    final String packageName;

    PackageAddedTask(PackageReceiver receiver, String packageName) {
        this.receiver = receiver;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            // Throws NameNotFoundException if the package is gone when the task runs; the catch
            // below only logs it and nothing else happens.
            PackageInfo pkg = receiver.manager.app.getPackageManager().getPackageInfo(packageName, 0);
            File file = new File(pkg.applicationInfo.sourceDir);
            Logger.debug("Pkg#packageInfo.applicationInfo.sourceDir:" + pkg.applicationInfo.sourceDir);
            if (file.exists()) {
                DownloadDao dfd = DaoFactory.getDao(DownloadDao.class);
                // Looks up by package name, version code and the APK's byte length; null sends the
                // work to the preference branch below.
                DownloadRecord djo = dfd.findRecordByVersion(pkg.packageName, pkg.versionCode, file.length());
                InstalledGameInfo gold = new InstalledGameInfo(pkg, true);
                // Stays empty unless the record has flags 1 and a non-empty source; it is appended
                // to the install statistic.
                String annceV33_financing = "";
                if (djo != null) {
                    Logger.debug("Pkg#hasrecord");
                    dfd.updateRecord(djo.gameId, djo.downloadUrl, -1L, -1L, 3);
                    // Flags 1 decodes the Base64 source and saves channel info keyed by package
                    // and version; any other value sends a not_save_ch report instead.
                    if (djo.flags == 1) {
                        if (!TextUtils.isEmpty(djo.source)) {
                            annceV33_financing = AppUtils.decodeFromBase64(djo.source);
                            AppUtils.saveChannelInfo(djo.network, djo.source, AppUtils.getPackageKey(pkg),
                                    AppUtils.getVersionKey(pkg));
                        }
                    } else {
                        StatReporter.sendStatWithObject((JSONObject) null, "not_save_ch",
                                "ACTION_PACKAGE_ADDED", djo.gameId + "",
                                "isDefaultCh=false,gameType=" + djo.errorCode + ",chId=" + AppUtils.decodeFromBase64(djo.source));
                    }
                    // gameId takes the record's gameId and appName its savePath. Both feed the
                    // request and the notification id below.
                    gold.gameId = djo.gameId;
                    gold.appName = djo.savePath;
                    AppUtils.onPackageInstalled(djo, gold);
                    // Defaults to true when the preference was never set.
                    final boolean enableDelteCache = receiver.manager.app.getPrefs().getBoolean("auto_delete_pkg", true);
                    if (enableDelteCache) {
                        DownloadHelper.enqueueDownload(djo, false);
                        // The toast names the record's savePath and formats djo.endTime as the
                        // freed size.
                        String deleteToast = "已删除" + djo.savePath + "安装包，节省" + JsonUtils.formatSize(djo.endTime) + "空间，可在设置中关闭自动删除。";
                        receiver.manager.app.showAnimationsToast(deleteToast, null, 0, 0);
                    } else {
                        DownloadHelper.enqueueDownload(djo, true);
                    }
                    // The quick-download list is checked before the pull-up list, so an id in both
                    // gets the gsxz tag; the matched id is removed so a later install of that game
                    // is not tagged the same way.
                    if (PullUpManager.isGameIdForQuickDownload(djo.gameId)) {
                        StatisticsManager.getInstance().addStat("installsuccess`" + djo.gameId + "`gsxz`" + annceV33_financing);
                        PullUpManager.removeBrowserGameId(djo.gameId);
                    } else {
                        if (PullUpManager.isGameIdForPullUpDownload(djo.gameId)) {
                            StatisticsManager.getInstance().addStat("installsuccess`" + djo.gameId + "`xqy_ymlq`" + annceV33_financing);
                            PullUpManager.removePullUpGameId(djo.gameId);
                        } else {
                            StatisticsManager.getInstance().addStat("installsuccess`" + djo.gameId + "`a`" + annceV33_financing);
                        }
                    }
                } else {
                    // A malformed preference throws JSONException, caught below, which skips the
                    // request, config update and notification cancel.
                    JSONObject pjo = new JSONObject(receiver.manager.app.getPrefs().getString("pref_game_id_info", "{}"));
                    if (pjo.has(packageName)) {
                        JSONObject other = pjo.getJSONObject(packageName);
                        if (other.has("game_id")) {
                            gold.gameId = other.getInt("game_id");
                        }
                        if (other.has("game_name")) {
                            gold.appName = other.getString("game_name");
                        }
                    }
                }

                JSONArray gameIdArray = new JSONArray();
                // The game id array is filled only when a record matched; otherwise null is sent
                // in its place.
                if (djo != null) {
                    gameIdArray.put(gold.gameId);
                }

                JSONArray gameInfoArray = new JSONArray();
                gameInfoArray.put(AppUtils.buildInstalledGameJson(gold));
                // The application object is the listener for this request.
                receiver.manager.app.getNetRequester().execute(ApiRequests.getNewGameList(djo != null ? gameIdArray.toString() : null, gameInfoArray.toString()), receiver.manager.app);
                receiver.manager.app.getConfigManager().putInstalledGame(gold.packageName, gold);
                // The id is the hash of the gameId and packageName concatenation, using whichever
                // gameId was set above.
                receiver.manager.app.getNotificationManager().cancel(AppUtils.concatIdAndString(gold.gameId, gold.packageName).hashCode());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(e);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

}
