/*
 * Answers a page's request for installed games. run takes the installed list from the request
 * center, keeps games with a positive game id and returns {gameId, packageName} nodes through
 * NineGameClientJSBridge.callbackJS, casting the webView to BrowserTab.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class InstallGameTask implements Runnable {
    final JSONObject params;
    final WebView webView;

    InstallGameTask(JSONObject params, WebView webView) {
        this.params = params;
        this.webView = webView;
    }

    public void run() {
        String errStr = "";
        boolean success = true;
        String callbackId = null;
        JSONArray jsonArray = null;
        // The list is fetched before the try, so an exception from the request center escapes run
        // and no callback is sent.
        List<InstalledGameInfo> installGameArray = NineGameClientApplication.getInstance().getRequestCenter().getInstalledList();
        try {
            Logger.debug("%s into getInstallGame", "JSBridge#");
            callbackId = params.getString("callbackId");
            jsonArray = new JSONArray();
            for (InstalledGameInfo installedGame : installGameArray) {
                // The followed-games task skips only -1, but here any id of zero or below is
                // dropped.
                if(installedGame.pkgInfo.gameId > 0) {
                    JSONObject node = new JSONObject();
                    node.put("gameId", installedGame.pkgInfo.gameId);
                    node.put("packageName", installedGame.packageName);
                    jsonArray.put(node);
                }
            }
        } catch (Exception ex) {
            // Any failure in the loop, such as a missing "callbackId" or a null pkgInfo, is
            // reported as success false with the exception message.
            errStr = ex.getMessage();
            Logger.error(ex);
            success = false;
        }
        NineGameClientJSBridge.callbackJS((BrowserTab)webView, callbackId, success, errStr, jsonArray);
    }
}
