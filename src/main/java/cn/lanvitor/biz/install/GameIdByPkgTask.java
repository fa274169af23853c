/*
 * Processes the package-to-game-id reply for installed games. The reply is turned into a
 * package-keyed JSON object and merged into the id map stored under pref_game_id_info. Each
 * package that resolves to an InstalledGameInfo is appended to the manager's shared list and map
 * and given its id. The merged map is then committed, the app list is uploaded, other processes
 * are told that the installed games changed, and game info updates are requested. Those updates go
 * out per game or in one batch, depending on the request's new_game_source. notifyPushServiceStart
 * runs on every exit through the finally block.
 */
package cn.lanvitor.biz.install;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.json.PackageUtil;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.operation.GameIdByPackageOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameIdByPkgTask implements Runnable {
    final InstalledGamesManager owner;
    final Bundle bundle;
    final Request request;

    GameIdByPkgTask(InstalledGamesManager manager, Bundle param, Request req) {
        owner = manager;
        bundle = param;
        request = req;
    }

    @Override
    public void run() {
        String gameIdInfos = bundle.getString(GameIdByPackageOperation.GAME_ID_INFOS_KEY);
        int mUpdateType = bundle.getInt(GameIdByPackageOperation.UPDATE_TYPE_PARAM_KEY,GameIdByPackageOperation.INITIAL_VALUE);
        Logger.debug(
                "Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_ID_BY_PKG Game result: " + gameIdInfos,
                new Object[0]);
        try {
            JSONObject gameIdsByPackage = null;
            if (!TextUtils.isEmpty(gameIdInfos)) {
                gameIdsByPackage = owner.convertGameIdArrayToKeyValue(new JSONObject(gameIdInfos));
            }
            // A missing or empty reply yields null and ends the task here, but the finally block
            // still calls notifyPushServiceStart.
            if (gameIdsByPackage == null)
                return;
            // Ids stored by earlier runs are kept, and the reply's entries are put on top, so a
            // package present in both takes the new value.
            JSONObject storedGameIdInfo = new JSONObject(owner.app.getPrefs().getString("pref_game_id_info", "{}"));
            StringBuilder gameStateStringBuilder = JsonUtils.obtainStringBuilder();
            // The stat line is this prefix plus one "id_" per game with a positive id; for
            // example, ids 12 and 40 give "gamelist`12_40_".
            gameStateStringBuilder.append("gamelist`");
            // The shared list and map are created lazily, and this task only appends to them; it
            // does not clear them.
            if (owner.gameInfoList == null) {
                owner.gameInfoList = new ArrayList();
            }
            if (owner.gameInfoMap == null) {
                owner.gameInfoMap = new HashMap();
            }
            Iterator<String> packageNames = gameIdsByPackage.keys();
            // With new_game_source 1, every game gets its own update request inside the loop;
            // otherwise one request with null arguments is made after the loop.
            boolean updateEachGame = request.getInt("new_game_source") == 1;
            for (; packageNames.hasNext(); ) {
                String packageName = packageNames.next();
                // Packages the manager does not know yet are looked up through the package
                // manager; packages that are not installed are skipped and their ids are not
                // stored.
                InstalledGameInfo gameInfo = (InstalledGameInfo) owner.packageInfoMap.get(packageName);
                if (gameInfo == null) {
                    PackageInfo packageInfo = PackageUtil.getPackageInfo2(owner.app, packageName);
                    if (packageInfo != null) {
                        gameInfo = new InstalledGameInfo(packageInfo, true);
                    }
                }
                if (gameInfo != null) {
                    // The package's entry is put into the merged object before that object is
                    // handed to applyGameIdInfo together with the game.
                    storedGameIdInfo.put(packageName, gameIdsByPackage.get(packageName));
                    owner.gameInfoList.add(gameInfo);
                    owner.gameInfoMap.put(packageName, gameInfo);
                    owner.applyGameIdInfo(storedGameIdInfo, gameInfo);
                    if (gameInfo.gameId > 0) {
                        gameStateStringBuilder.append(gameInfo.gameId).append('_');
                        BackProcMessenger.sendString(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED.ordinal(), gameInfo.gameId + "," + gameInfo.packageName);
                    }
                    if (updateEachGame) {
                        DownloadRecord record = new DownloadRecord();
                        AppUtils.onPackageInstalled(record, gameInfo);
                        JSONArray gameIds = new JSONArray();
                        gameIds.put(gameInfo.gameId);
                        JSONArray updateList = new JSONArray();
                        updateList.put(AppUtils.buildInstalledGameJson(gameInfo));
                        owner.requestGameInfoUpdate(gameIds, updateList);
                    }
                }
            }
            Logger.debug("Pkg#InstalledGamesManager onRequestFinished updateType: "
                    + mUpdateType, new Object[0]);
            // The last-update time is stamped only for the initial update type, which is also the
            // value used when the bundle lacks the key.
            if(mUpdateType==GameIdByPackageOperation.INITIAL_VALUE){
                storedGameIdInfo.put("existing_gids_last_update_time",System.currentTimeMillis());
            }
            // The effective period is rewritten as one day on every run that reaches this point.
            storedGameIdInfo.put(GameIdByPackageOperation.GIDS_EFFECTIVE_TIME_KEY, GameIdByPackageOperation.ONE_DAY_MILLIS);
            // The merged map is committed synchronously, before the upload and the broadcasts
            // below.
            owner.app.getPrefs().edit().putString("pref_game_id_info", storedGameIdInfo.toString()).commit();
            owner.uploadAppList(false);
            owner.app.getPrefs().edit().putLong("pref_game_list_last_update_time", System.currentTimeMillis()).commit();
            BackProcMessenger.sendParcelableList(EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED.ordinal(), owner.gameInfoList);
            BackProcMessenger.sendParcelable(EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable) null);
            BackProcMessenger.sendParcelable(EventType.INSTALLED_GAMES_LOADED.ordinal(), (Parcelable) null);
            owner.saveGameListStat(gameStateStringBuilder);
            Logger.debug("Pkg#InstalledGamesManager onRequestFinished gamePropertiesJsonCollection: " + storedGameIdInfo.toString() + "," + updateEachGame, new Object[0]);
            if (!updateEachGame) {
                owner.requestGameInfoUpdate(null, null);
            }
            return;
        } catch (JSONException e) {
            Logger.error("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_ID_BY_PKG JSONException:" + e);
            return;
        } finally {
            owner.notifyPushServiceStart();
        }
    }
}
