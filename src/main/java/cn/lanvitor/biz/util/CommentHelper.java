/*
 * Links the comment feature to the rest of the app. showCommentDialog switches to the comment
 * dialog page through the event bus, passing the handler along. parseGameInfo turns a bridge JSON
 * payload into CommentData. sendComment reports a newly posted comment back to a browser tab as a
 * comment_added JS event.
 */
package cn.lanvitor.biz.util;

import android.os.Build;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.comment.CommentData;
import cn.lanvitor.biz.comment.CommentHandler;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentHelper {

    public static void showCommentDialog(CommentHandler page) {

        PageId pageId = PageId.PAGE_ID_COMMENT_DIALOG;
        // The handler travels as the second element of the SWITCH_PAGE pair, next to the dialog's
        // page id.
        Pair pair = new Pair(pageId, page);
        NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.SWITCH_PAGE, pair, 3);
    }

    /**
     * Returns null when params or its gameInfo object is missing. gameId fills key (default
     * "-1") and gameVersion fills value. statInfo is optional and stays null when it is absent.
     */
    public static CommentData parseGameInfo(JSONObject params) {

        if (params == null) {
            return null;
        }
        CommentData data = new CommentData();
        JSONObject gameInfo = params.optJSONObject("gameInfo");
        if (gameInfo != null) {
            // Example: {"gameInfo":{"gameId":"12"}} gives key "12", value "" and a null statInfo.
            data.key = gameInfo.optString("gameId", "-1");
            data.value = gameInfo.optString("gameVersion", "");
        } else {
            return null;
        }
        // Each statInfo field that is missing becomes "" rather than null.
        JSONObject statInfo = params.optJSONObject("statInfo");
        if (statInfo != null) {
            data.statInfo = new StatInfo();
            data.statInfo.action = statInfo.optString("action", "");
            data.statInfo.a1 = statInfo.optString("a1", "");
            data.statInfo.a2 = statInfo.optString("a2", "");
            data.statInfo.a3 = statInfo.optString("a3", "");
        }
        return data;
    }

    public static void sendComment(BrowserTab tab, String result, String gameId) {
        JSONObject params = new JSONObject();
        // A JSONException here is only logged, and the event still fires with the fields that were
        // put before the failure.
        try {
            params.put("comment", result);
            params.put("modelType", Build.MODEL);
            params.put("gameId", gameId);
            params.put("nickName", "");
            Date date = new Date();
            // createTime follows the pattern yyyy-MM-dd HH:mm:ss, taken from the moment the
            // comment is sent.
            String sendDate = ViewUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            params.put("createTime", sendDate);
        } catch (JSONException e) {
            Logger.error(e);
        }
        // The JSON is passed as a string payload of the comment_added event to the given tab.
        JSBridgeRouter.fireEvent(tab, "comment_added", params.toString());
    }
}
