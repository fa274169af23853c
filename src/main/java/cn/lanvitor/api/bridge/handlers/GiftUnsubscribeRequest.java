/*
 * Cancels a gift reservation for a scene on behalf of a page and reports the outcome through the
 * JavaScript bridge. start reads the callback id and scene id, builds a default result holding the
 * scene id, and sends the cancel request with the device id. Malformed input is reported back at
 * once, and no request is sent. Success and error replies both go to handleResult, which builds a
 * reply from the server data and passes it to the bridge's gift-change notification. It then sends
 * that reply or, if none was built, the default result with the stored status and message.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消预约礼包
 */
public class GiftUnsubscribeRequest implements RequestListener {
    /**
     * Default reply holding only the scene id, sent whenever no reply was built from server data.
     */
    private JSONObject result;
    private JSONObject params;
    private BrowserTab browserTab;
    private String callbackId;
    /**
     * success and errorMessage are set on failure paths and read by the fallback callback.
     */
    private boolean success;
    private String errorMessage;

    public GiftUnsubscribeRequest(BrowserTab tab) {
        this.browserTab = tab;
    }

    public void start(JSONObject jobj) {
        try {
            result = new JSONObject();
            params = jobj;
            // callbackId is optional, and without it the callbacks get null.
            if (jobj.has("callbackId")) {
                callbackId = jobj.getString("callbackId");
            }
            // giftInfo and its sceneId are required; if either is missing, the catch below replies
            // with failure.
            JSONObject giftInfo = jobj.getJSONObject("giftInfo");
            result.put("sceneId", giftInfo.getString("sceneId"));

            String sceneId = giftInfo.getString("sceneId");
            String deviceId = AppUtils.getImei(NineGameClientApplication.getInstance().getApplicationContext());
            // A null device id is sent as an empty string.
            if (deviceId == null) {
                deviceId = "";
            }

            NineGameClientApplication.getInstance().getNetRequester()
                    .execute(ApiRequests.cancelActivity(sceneId, deviceId), this);


        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
            NineGameClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, result);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 4201:
                handleResult(resultData, 200);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        switch (request.getRequestType()) {
            case 4201:
                handleResult(resultData, statusCode);
                break;
        }
    }

    private void handleResult(Bundle resultData, int statusCode) {
        JSONObject cache = null;
        try {
            // With no bundle or empty data, as on a network error, a fixed network-failure message
            // is set and cache stays null.
            if ((resultData != null) && !TextUtils.isEmpty(resultData.getString("data"))) {
                JSONObject source = new JSONObject(resultData.getString("data"));
                if (source != null) {
                    cache = NineGameClientJSBridge.handleUnsubscriResult(result, params, source);
                }
            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
                cache = null;
            }

            // Called even when cache is null.
            NineGameClientJSBridge.notifyGiftChange(cache);
        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }

        // A reply built from server data goes back as JSON; otherwise the default result is sent
        // with the stored status.
        if (cache != null) {
            JSBridgeRouter.callbackWithJson(browserTab, callbackId, cache);
        } else {

            NineGameClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, result);
        }
    }

}
