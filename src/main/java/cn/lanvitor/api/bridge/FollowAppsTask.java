/*
 * Answers a page's request for followed games. run reads every interested game from the local DAO,
 * turns each into a {gameId, packageName} node and passes the array, the callback id and a success
 * flag to NineGameClientJSBridge.callbackJS. The webView must be a BrowserTab, as the final cast
 * requires.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.InterestedGameDao;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FollowAppsTask implements Runnable {
    final JSONObject params;
    final WebView webView;

    FollowAppsTask(JSONObject params, WebView webView) {
        this.params = params;
        this.webView = webView;
    }

    public void run() {
        String errStr = "";
        boolean success = true;
        String callbackId = null;
        JSONArray jsonArray = null;
        // The DAO read sits outside the try, so a failure there ends run without any callback.
        List<?> games = DaoFactory.getDao(InterestedGameDao.class).getAllInterestedGames();
        try {
            Logger.debug("%s into getFollowApps", "JSBridge#");
            callbackId = params.getString("callbackId");
            jsonArray = new JSONArray();

            for (FollowGame followGame : (List<FollowGame>) games) {
                // Rows with gameId -1 are left out of the reply.
                if (-1 != followGame.gameId) {
                    JSONObject node = new JSONObject();
                    node.put("gameId", followGame.gameId);
                    node.put("packageName", followGame.packageName);
                    jsonArray.put(node);
                }
            }
        } catch (Exception ex) {
            // A missing "callbackId" throws before the array is created, so the callback gets a
            // null id and a null array.
            errStr = ex.getMessage();
            success = false;
            Logger.error(ex);
        }

        NineGameClientJSBridge.callbackJS((BrowserTab)webView, callbackId, success, errStr, jsonArray);
    }
}
