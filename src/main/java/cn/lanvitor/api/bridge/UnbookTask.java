/*
 * Runnable that unfollows a game for a page. It reads callbackId, statInfo and the game key, and
 * for a positive game id it sends a statistics event. Logged-in users go through the interest
 * manager's fetchFollowState with an UnbookCallback. For other users the game is unfollowed
 * directly, a toast is shown and the page is told of success at once.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class UnbookTask implements Runnable {

    final JSONObject json;
    final WebView view;

    UnbookTask(JSONObject json, WebView view) {
        this.json = json;
        this.view = view;
    }

    @Override
    public void run() {
        int gameId = -1;
        String pkgName = "";
        if (json != null) {
            String callbackId = "";
            Object statInfo = null;
            // statInfo, gameInfo.key, gameId and pkgName are required, and a missing one is
            // logged. If gameId was read but pkgName failed, gameId stays positive and pkgName
            // stays empty, so the flow continues.
            try {
                if (json.has("callbackId")) {
                    callbackId = json.getString("callbackId");
                }
                statInfo = json.get("statInfo");
                JSONObject gameInfoJson = json.getJSONObject("gameInfo");
                JSONObject keyJson = gameInfoJson.getJSONObject("key");
                gameId = keyJson.getInt("gameId");
                pkgName = keyJson.getString("pkgName");
            } catch (JSONException e) {
                Logger.logException(e);
            }
            if (gameId > 0) {
                if (AccountComponent.getInstance().isLogined()) {
                    InterestManager.getInstance().fetchFollowState(
                            NineGameClientApplication.getInstance(), gameId, pkgName, true,
                            new UnbookCallback(this, statInfo, gameId, pkgName, callbackId));
                } else {
                    InterestManager.getInstance().unfollowGame(
                            NineGameClientApplication.getInstance(), gameId, pkgName, true);
                    NineGameClientApplication.getInstance().showAnimationsToast("取消成功!", null, 0, 0);
                    // The logged-out path reports success with the fixed status 2000000.
                    NineGameClientJSBridge.onFollowResult(true, statInfo, gameId, pkgName, false,
                            view, callbackId, 2000000);
                }
                StatReporter.sendStatWithObject(json, "btn_unbookonlinegame", null, null,
                        null);
            }

        }
    }

}
