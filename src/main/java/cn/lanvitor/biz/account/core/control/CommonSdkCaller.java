/*
 * Sends one JSON call to the SDK server. It takes url, service and data from the params object,
 * adds the account manager's current sid to data, and posts data as a string with AppState.userId.
 * A JSONException while building the body produces an error response with an empty message instead
 * of propagating.
 */
package cn.lanvitor.biz.account.core.control;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.common.AppState;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.request.SdkHttpWorker;
import cn.lanvitor.biz.account.core.request.SdkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkCaller {
    public static SdkResponse callServer(JSONObject params) {
        SdkResponse response;
        try {
            // A missing url entry falls back to null, which is passed on to postJson as the base
            // URL.
            String baseUrl = params.optString("url", null);
            String service = params.optString("service");
            JSONObject data = params.optJSONObject("data");
            // A missing or non-object data entry becomes an empty object, so the sid can still be
            // sent.
            if (data == null) {
                data = new JSONObject();
                AccountLogger.warn("CommonCtrl", "callSdkServer", "paramObj 没有data传递");
            }
            // optJSONObject returns the stored object, so this put also writes sid into the
            // caller's params and replaces any sid already there.
            data.put("sid", NineGameClientApplication.getInstance().getAccountManager().getSid());
            response = SdkHttpWorker.postJson(baseUrl, service, data.toString(), AppState.userId);
        } catch (JSONException e) {
            e.printStackTrace();
            AccountLogger.error("CommonCtrl", "callSdkServer", e.getMessage());
            response = SdkResponse.ofError("");
        }
        return response;
    }
}
