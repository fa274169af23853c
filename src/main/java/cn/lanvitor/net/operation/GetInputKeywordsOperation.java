/*
 * Requests input keywords as one batched call: the posted data is an array of sub-requests, each
 * tagged with a response key. The reply's data object holds each sub-reply under that key.
 * toBundle checks the outer reply, then parseKeywordBundle checks the inner one and copies its
 * data and page.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInputKeywordsOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        
        ApiRequest header = RequestHelper.getClient(context);
        JSONArray requestArray = new JSONArray();
        try {
            // Builds one sub-request of type 402 for page 1, 20 items and an empty order. Its
            // response key "inputKeywords" is the one toBundle reads back.
            requestArray.put(buildAdRequest(402, "inputKeywords", 1, 20, ""));
            header.setDataArray(requestArray);
        } catch (Exception e) {
            Logger.error(e);
        }

        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }
    
    /**
     * Returns null if building the JSON fails, after logging the error.
     */
    private JSONObject buildAdRequest(int type, String keyInResponse, int currentPage, int pageSize, String order){
        JSONObject adsRequest = null;
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            JSONObject request = RequestHelper.buildRequestJson(keyInResponse, "op.ad.adm.getTextPicList", data, RequestHelper.buildPageParams(currentPage, pageSize, order));
            adsRequest = request;
        } catch (Exception e) {
            Logger.error(e);
        }
        
        return adsRequest;
    }

    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {
        Bundle data = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        // Both the outer and the inner reply must succeed; either failure throws DataException.
        if (!response.isSuccess()) throw new cn.lanvitor.lib.datadroid.b.DataException();
        JSONObject respObj = (JSONObject) response.getData();
        boolean suc = parseKeywordBundle(respObj, data, "inputKeywords", "inputKeywordsData", "inputKeywordsPage");
        if(!suc) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }
        return data;
    }
    
    /**
     * Returns true only when respObj holds an object under key and that object, read as its own
     * ApiResponse, succeeds. The data then goes to desKey as JSON text, and the page goes to
     * pageKey only when the sub-reply has one. On false the Bundle is left unchanged.
     */
    private boolean parseKeywordBundle(JSONObject respObj, Bundle data, String key, String desKey, String pageKey) {
        boolean isResponseSuccess = false;
        JSONObject requestObj = respObj.optJSONObject(key);
        if(requestObj != null) {
            ApiResponse response = new ApiResponse(requestObj.toString());
            if (response.isSuccess()) {
                isResponseSuccess = true;
                data.putString(desKey, response.getData().toString());
                if(response.getPage()!=null)
                    data.putString(pageKey, response.getPage().toString());
            }
        }
        return isResponseSuccess;
    }
}
