/*
 * Processes a combined game-info and upgrade-list response on a worker thread. Server game entries
 * are merged with local gift-click times and previously saved flags, keyed by game id, then saved
 * and broadcast to other processes. After that, the upgradable-app list is stored in or cleared
 * from preferences, and the manager is given the new upgrade set so it can send the count.
 */
package cn.lanvitor.biz.install;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ class GameInfoResultTask implements Runnable {
    final InstalledGamesManager mgr;
    final Bundle resultData;

    GameInfoResultTask(InstalledGamesManager mgr, Bundle bundle) {
        this.mgr = mgr;
        resultData = bundle;
    }

    @Override
    public void run() {
        String strGameInfos = resultData.getString("gameInfos");
        Logger.debug("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS gameInfo result: "
                + strGameInfos);

        JSONObject obj = new JSONObject();

        // Maps a game id to the time of its last gift click. preObj is the previously saved game
        // info, also keyed by game id, and may be null.
        JSONObject giftObj = mgr.app.getGiftClicked();
        JSONObject preObj = ShareHelper.getGameInfo(mgr.app);
        final long now = System.currentTimeMillis();

        try {
            JSONArray array;
            array = JsonUtils.getJSONArray(JsonUtils.parseJSONObject(strGameInfos),
                    "list");

            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    JSONObject byServerObj = array.getJSONObject(index);
                    byServerObj.put("modifyTime",
                            JsonUtils.parseTime(JsonUtils.getString(byServerObj, "modifyTime")));
                    String id = JsonUtils.getString(byServerObj, "gameId");
                    // A recent gift click wins over the saved flag. A click at now minus 300,000
                    // ms gives 300,000 < 600,000, so hasIncrKa becomes 0. A click 700,000 ms ago
                    // leaves the server value, and the saved flag is not consulted because this
                    // branch was taken.
                    if (giftObj.has(id)) {
                        long preTime = JsonUtils.getLong(giftObj, id);
                        // Within ten minutes of the last gift click
                        if (now - preTime < 600000L) {
                            byServerObj.put("hasIncrKa", 0);
                        }
                    } else if (preObj != null && preObj.has(id)) {
                        JSONObject preJson = preObj.getJSONObject(id);
                        int preVal = JsonUtils.getInt(preJson, "hasIncrKa", 0);
                        if (preVal > 0) {
                            byServerObj.put("hasIncrKa", 1);
                        }
                    }

                    obj.put(JsonUtils.getString(byServerObj,
                            "gameId"), byServerObj);
                }
            }
        } catch (Exception e) {
            Logger.error("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS JSONException:" + e);
        }

        // If an entry fails part-way through the list, the entries added before it are still
        // saved. An empty or unparsable response saves nothing and leaves the previous info and
        // timestamp untouched.
        if (obj.length() > 0) {
            mgr.app.getPrefs().edit()
                    .putLong("update_game_info_last_time",
                            System.currentTimeMillis())
                    .commit();

            ShareHelper.saveGameInfo(mgr.app,obj.toString());
            BackProcMessenger.sendString(EventType.UPDATE_GAME_INFO.ordinal(), obj.toString());
        }

        String str = resultData.getString("gameUpdateInfos");
        Logger.debug("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS updateList result: "
                + (str == null? "null" : str));

        JSONObject newUpgradeApps = null;
        // A missing or empty list clears the stored upgrades, and newUpgradeApps stays null, so
        // the count sent below is 0.
        if (TextUtils.isEmpty(str)) {
            mgr.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
        } else {
            try {
                newUpgradeApps = AppUtils.mapPackageList(new JSONObject(str));
            } catch (JSONException e) {
                Logger.error("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS JSONException:" + e);
            }
            if (newUpgradeApps != null) {
                // A result that still carries a data key is treated as having no upgradable apps
                // and is cleared the same way as a parse failure.
                boolean hasAppUpgradable = !newUpgradeApps.has("data");
                if (hasAppUpgradable) {
                    mgr.app.getPrefs().edit()
                                  .putString("pref_upgradable_apps", newUpgradeApps.toString())
                                  .commit();
                } else {
                    mgr.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
                    newUpgradeApps = null;
                }
            } else {
                mgr.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
                newUpgradeApps = null;
            }
        }
        mgr.notifyUpgradeApps(newUpgradeApps);
    }

}
