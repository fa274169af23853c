/*
 * Runnable that sets the sync type key in the page's JSON to 0 and passes that JSON and the view
 * to RequestLauncher.syncGiftBook. The JSON object is changed in place before the call.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.api.bridge.handlers.SyncGiftBookRequest;
import cn.lanvitor.lib.json.JsonUtils;

import org.json.JSONObject;

final class RespondTask implements Runnable {
    final JSONObject json;
    final WebView view;
    RespondTask(JSONObject obj, WebView v) {
        json = obj;
        view = v;
    }

    @Override
    public void run() {
        JsonUtils.put(json, SyncGiftBookRequest.syncTypeKey, 0);
        RequestLauncher.syncGiftBook(view, json);
    }

}
