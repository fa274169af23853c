/*
 * Fetches a page of ads through CacheDataOperation and turns the reply into a Bundle. execute
 * posts the client info with a data object and with page settings taken from the request. toBundle
 * checks for success, then copies the page and the list, writing the list's adpId into each item's
 * "adm" object.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdListOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        ApiRequest header = RequestHelper.getClient(context);
        JSONObject requestObj = new JSONObject();
        try {
            // type and hasAdm are sent as strings. If building fails, the error is only logged and
            // the body is posted with whatever fields were already set.
            requestObj.put("type", "500");
            requestObj.put("hasAdm", "true");
            header.setData(requestObj);
            // The sort order is sent as an empty string.
            header.setPage(request.getInt("page"), request.getInt("size"), "");
        } catch (Exception e) {
            Logger.error(e);
        }

        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {
        Bundle data = new Bundle();

        ApiResponse response = new ApiResponse(responseBody);
        // A failed reply becomes a DataException rather than an empty Bundle.
        if (!response.isSuccess()) throw new cn.lanvitor.lib.datadroid.b.DataException();

        JSONObject dataObj = (JSONObject) response.getData();
        try {
            if (dataObj.has("page")) {
                data.putString("page", dataObj.getJSONObject("page").toString());
            }
            if (dataObj.has("list")) {
                // -1 means the reply has no adpId, and items are then left untouched. With adpId 7
                // and three items, each of the three "adm" objects receives adpId 7.
                int adpId = JsonUtils.getInt(dataObj, "adpId", -1);
                JSONArray textPicList = dataObj.getJSONArray("list");
                if (adpId != -1) {
                    // copy the list's adpId into every item's "adm" object
                    int length = textPicList.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = textPicList.getJSONObject(i);
                        JSONObject jsonObject = JsonUtils.getJSONObject(item, "adm");
                        JsonUtils.put(jsonObject, "adpId", adpId);
                    }
                }

                // The list is stored as JSON text, including any adpId written above.
                data.putString("list", textPicList.toString());
            }
        } catch (JSONException e) {
            // A parse error keeps whatever keys were already put into the Bundle.
            Logger.error(e);
        }

        return data;
    }
}
