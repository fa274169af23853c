/*
 * Stores the upgradable-apps reply in preferences and hands it to the manager. The reply is parsed
 * and reshaped by AppUtils.mapPackageList, and the result is kept under pref_upgradable_apps. If
 * the result is null or contains a "data" key, the preference is removed instead and null is
 * passed to notifyUpgradeApps.
 */
package cn.lanvitor.biz.install;

import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class GameUpdateInfoTask implements Runnable {
    final InstalledGamesManager owner;
    final Bundle bundle;

    GameUpdateInfoTask(InstalledGamesManager manager, Bundle param) {
        owner = manager;
        bundle = param;
    }

    @Override
    public void run() {
        String updateInfos = bundle.getString("gameUpdateInfos");
        Logger.debug(
                "Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_UPDATE_INFOS result: "
                        + (updateInfos == null ? "null" : updateInfos.toString()), new Object[0]);
        JSONObject constants = null;
        try {
            constants = updateInfos == null ? null : AppUtils.mapPackageList(new JSONObject(updateInfos));
        } catch (JSONException e) {
            Logger.error(
                    "Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_UPDATE_INFOS JSONException:"
                            + e);
        }
        SharedPreferences.Editor editor = owner.app.getPrefs().edit();
        if (constants != null) {
            if (!constants.has("data")) {
                editor.putString("pref_upgradable_apps", constants.toString());
            } else {
                editor.remove("pref_upgradable_apps");
                constants = null;
            }
        } else {
            editor.remove("pref_upgradable_apps");
        }
        // The commit finishes before notifyUpgradeApps is called, so the preference already holds
        // the new value at that point.
        editor.commit();
        owner.notifyUpgradeApps(constants);
    }
}
