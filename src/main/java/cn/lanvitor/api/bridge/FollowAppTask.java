/*
 * Runnable that follows a game for a page. It reads the game id, package name, name and icon from
 * nested gameInfo JSON and builds a FollowGame. When the user is logged in, it asks the interest
 * manager to follow the game, then sends a statistics event. Results reach the page through
 * FollowAppCallback, which keeps this task to reach its view.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class FollowAppTask implements Runnable {

    final JSONObject json;
    final WebView view;

    FollowAppTask(JSONObject json, WebView view) {
        this.json = json;
        this.view = view;
    }

    @Override
    public void run() {
        int gameId = -1;
        String pkgName = "";
        String gamePic = "";
        String gameName = "";
        if (json != null) {
            Logger.debug("%s follow app json: %s", "JSBridge#", json);
            String callbackId = null;
            Object statInfo = null;
            // callbackId is optional, but statInfo, gameInfo and gameInfo.base are required: a
            // missing one throws, is logged, and leaves gameId at -1.
            try {
                if (json.has("callbackId")) {
                    callbackId = json.getString("callbackId");
                }
                statInfo = json.get("statInfo");
                JSONObject gameInfoJson = json.getJSONObject("gameInfo");
                JSONObject baseJson = gameInfoJson.getJSONObject("base");
                JSONObject pkgJson = null;
                if (gameInfoJson.has("pkg")) {
                    pkgJson = gameInfoJson.getJSONObject("pkg");
                }
                JSONObject apkJson = null;
                // pkg and pkg.apk are optional; without them the package name stays empty.
                if (pkgJson != null) {
                    apkJson = pkgJson.has("apk") ? pkgJson.getJSONObject("apk") : null;
                } else {
                    apkJson = null;
                }
                gameId = baseJson.getInt("gameId");
                pkgName = apkJson != null && apkJson.has("pkgName") ? apkJson.getString("pkgName") : "";
                gameName = baseJson != null && baseJson.has("gameName") ? baseJson.getString("gameName") : "";
                gamePic = baseJson != null && baseJson.has("gameIcon") ? baseJson.getString("gameIcon") : "";
            } catch (JSONException e) {
                Logger.logException(e);
            }
            // Only a positive gameId goes on; a gameId of 0, a negative one or a failed parse
            // skips both the follow and the statistics.
            if (gameId > 0) {
                FollowGame gameInfo = new FollowGame();
                gameInfo.title = gameName;
                gameInfo.summary = view.getContext().getString(R.string.interested_game_no_summary);
                gameInfo.iconUrl = gamePic;
                gameInfo.gameId = gameId;
                gameInfo.packageName = pkgName;
                // When logged out, no follow call is made and the page gets no callback, but the
                // statistics event is still sent.
                if (AccountComponent.getInstance().isLogined()) {
                    InterestManager.getInstance().followGame(gameInfo, true,
                            new FollowAppCallback(this, statInfo, gameInfo, callbackId));
                }

                StatReporter.sendStatWithObject(json, "btn_bookonlinegame", null, null, null);
            }
        }
    }

}
