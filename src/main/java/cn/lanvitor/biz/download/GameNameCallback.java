/*
 * Shows a toast naming the game when a download starts, reading gameInfo.base.gameName from the
 * JSON that DownloadHelper passes back.
 */
package cn.lanvitor.biz.download;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.JsonCallback;

import org.json.JSONObject;

class GameNameCallback implements JsonCallback {

    final DownloadTask owner;

    GameNameCallback(DownloadTask task) {
        owner = task;
    }

    @Override
    public void onSuccess(JSONObject json) {
        String name = null;
        try {
            JSONObject gameInfo = json.has("gameInfo") ? json
                    .getJSONObject("gameInfo") : null;
            // If a level is missing, the lookup hits a null object and throws. The exception is
            // logged and name stays null, so the toast shows only the suffix.
            JSONObject base = gameInfo.has("base") ? gameInfo
                    .getJSONObject("base") : null;
            name = base.has("gameName") ? base.getString("gameName") : null;
        } catch (Exception e) {
            Logger.error(e);
        }

        NineGameClientApplication.getInstance().showAnimationsToast(
                (name == null ? "" : name) + "启动下载", null,
                0, 0);
    }

    /**
     * A failure shows nothing.
     */
    @Override
    public void onFailure(JSONObject data) {

    }
}
