/*
 * Runnable that answers a page with game state. A single gameInfo object yields one state object,
 * and an array yields a JSON array of states. The page is called back with success every time.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameInfoTask implements Runnable {

    final JSONObject json;
    final WebView view;

    GameInfoTask(JSONObject json, WebView v) {
        this.json = json;
        this.view = v;
    }

    @Override
    public void run() {
        String callbackId = JsonUtils.getString(json, "callbackId");
        Object obj = JsonUtils.opt(json, "gameInfo");
        // A missing gameInfo, or one that is neither an object nor an array, leaves result null,
        // which is still reported as success.
        Object result = null;
        if (obj != null) {
            if (obj instanceof JSONObject) {
                result = NineGameClientJSBridge.buildGameStateJson((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray gameInfos = (JSONArray) obj;
                JSONArray gameArray = new JSONArray();
                result = gameArray;
                JSONObject[] infos = NineGameClientJSBridge.buildGameStatesJson(gameInfos);
                // When buildGameStatesJson returns null, the page receives an empty JSON array
                // instead of null.
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        gameArray.put(infos[i]);
                    }
                }
            }
        }
        NineGameClientJSBridge.callbackJS((BrowserTab) view, callbackId, true, "", result);
    }

}
