/*
 * Runs a page's data API request through the app's network requester and returns the answer to the
 * page. execute reads the request fields from the bridge data, stores the callback id and starts
 * the request with this object as listener. onRequestFinished and onRequestError then pass the
 * response text, or an error envelope, to JSBridgeRouter.callbackWithText. The callback id lives
 * in a field until the reply, so a second execute before that reply replaces it.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.operation.H5DataApiOperation;
import cn.lanvitor.net.request.ApiRequests;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DataApiHandler implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab tab;
    private String callbackId;
    public DataApiHandler(BrowserTab tab){
        this.tab=tab;
    }
    public void execute(JSONObject data){
        try{
            Logger.debug("%s Params: %s", "DataApi#", data);
            // Parse data info;
            String url = "";
            String requestData = "{}";
            String page = "{}";
            String event = "";
            int userType = 0;
            if(data.has("callbackId")){
                this.callbackId = data.getString("callbackId");
            }
            if(data.has("url")){
                url = data.getString("url");
            }
            if(data.has("data")){
                requestData = data.getString("data");
            }
            if(data.has("page")){
                page = data.getString("page");
            }
            if(data.has("service")){
                event = data.getString("service");
            }
            if(data.has("cache")){
                // "cache" feeds the userType argument. A non-integer value throws, and execute
                // answers with an error callback.
                userType = data.getInt("cache");
            }
            // reqId and groupId are read from the "options" object and set on the request along
            // with the tab's key.
            JSONObject optionObj= JsonUtils.getJSONObject(data, "options");
            String reqId = JsonUtils.getString(optionObj, "reqId");
            String groupId = JsonUtils.getString(optionObj, "groupId");

            Request request = ApiRequests.getUrlData(url,requestData,page,event,userType);
            request.setReqId(reqId);
            request.setGroupId(groupId);
            request.setTabKey(tab.getKey());
            Logger.debug("DataApiTest# dataApi start execute params="+data.toString());
            NineGameClientApplication.getInstance().getNetRequester().execute(request,this);
        } catch (JSONException e){
            // Parse errors are logged and answered with a bad-request callback.
            Logger.error(e);
            sendResponse(null, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Logger.debug("%s RequestType: %d", "DataApi#", request.getRequestType());
        Logger.debug("DataApiTest# dataApi network return result="+resultData.getString(H5DataApiOperation.responseKey));
        // Only request type 3101 is answered. Results for any other type are dropped without a
        // callback.
        switch (request.getRequestType()) {
            case 3101:
                sendResponse(resultData.getString(H5DataApiOperation.responseKey), HttpURLConnection.HTTP_OK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int failureCode,int responseCode) {
        Logger.debug("%s RequestType: %d", "DataApi#", request.getRequestType());
        switch (request.getRequestType()) {
            case 3101:
                // On error the failure code, not the HTTP response code, becomes the status, and
                // it shows up as meta.code when the body is empty.
                sendResponse(resultData.getString(H5DataApiOperation.responseKey), failureCode);
                break;
            default:
                break;
        }
    }
    private void sendResponse(String response, int statusCode) {
        Logger.debug("%s Response: %s statusCode: %d ", "DataApi#", response, statusCode);
        // An empty or null body is replaced by an ApiResponse envelope with empty data and a meta
        // holding the status code and its message. For example, a parse failure in execute yields
        // code 400.
        if(TextUtils.isEmpty(response)) {
            try {
                JSONObject data = new JSONObject("{}");
                JSONObject meta = new JSONObject();
                meta.put("code", statusCode);
                meta.put("msg", ApiResponse.getErrorMessage(tab.getContext(), statusCode));
                ApiResponse apiResponse = new ApiResponse(callbackId, data, meta);
                response = apiResponse.getJson().toString();
            } catch (JSONException e) {
                Logger.warn(e);
            }
        }
        Logger.debug("%s WebView hashcode: %d CallbackId: %s StatusCode: %d Response: %s", "DataApi#", tab.hashCode(), callbackId, statusCode, response);
        Logger.debug("DataApiTest# dataApi call back js response="+response);
        JSBridgeRouter.callbackWithText(tab, callbackId, response);
    }
}
