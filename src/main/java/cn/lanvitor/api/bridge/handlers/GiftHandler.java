/*
 * Handles a page's gift request. requestGift reads the callback id and the scene id, then asks the
 * network requester to run ApiRequests.dredgeActivity with this object as listener. The reply for
 * request type 3801 goes to handleGiftResult, which builds the result through
 * NineGameClientJSBridge, passes it to notifyGiftChange and answers the page. The callback id, the
 * original params, the success flag and the error message are kept in fields between the request
 * and the reply.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftHandler implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab tab;
    private JSONObject giftInfo;
    private String callbackId;
    private JSONObject params;
    private boolean success;
    private  String errorMsg;
    public GiftHandler(BrowserTab tab){
        this.tab=tab;
    }
    public void requestGift(JSONObject data){
        try{
            giftInfo =new JSONObject();
            params = data;
            if(data.has("callbackId")) {
                callbackId = data.getString("callbackId");
            }
            // "giftInfo" and its "sceneId" are required. A missing one triggers the error callback
            // with the JSON message.
            JSONObject gift = data.getJSONObject("giftInfo");
            giftInfo.put("sceneId", gift.getString("sceneId"));
            String sceneId=gift.getString("sceneId");
            NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.dredgeActivity(sceneId), this);
        } catch (JSONException e) {
            success=false;
            errorMsg=e.getMessage();
            Logger.error(e);
            // The parse error is passed to the page as is.
            NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMsg, giftInfo);
        }
    }
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3801:
                handleGiftResult(resultData, HttpURLConnection.HTTP_OK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int failureCode,
                  int responseCode) {
        switch (request.getRequestType()) {
            case 3801:
                handleGiftResult(resultData, failureCode);
                break;
            default:
                break;
        }

    }
    private void handleGiftResult(Bundle resultData, int statusCode) {
        JSONObject resultJson = null;

        try{
            // A missing or empty "data" string is treated as a network failure and gets a fixed
            // user-facing message.
            if (resultData == null  || TextUtils.isEmpty(resultData.getString("data"))) {
                success=false;
                errorMsg="网络连接失败,请确认后重试";
            } else {
                JSONObject responseJson = new JSONObject(resultData.getString("data"));

                if (responseJson != null) {
                    resultJson = NineGameClientJSBridge.handledredgeGiftResult(giftInfo, params, responseJson);
                }
            }
            // notifyGiftChange receives null when no result was built.
            NineGameClientJSBridge.notifyGiftChange(resultJson);
        } catch (Exception e) {
            success=false;
            errorMsg=e.getMessage();
            Logger.error(e);
        }
        // A built result goes back as JSON. Otherwise the page gets the success flag, the error
        // message and the giftInfo holding only the scene id.
        if (resultJson != null) {
            JSBridgeRouter.callbackWithJson(tab,callbackId,resultJson);
        } else {
            NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMsg, giftInfo);
        }
    }
}
