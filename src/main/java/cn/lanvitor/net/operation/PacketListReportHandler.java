/*
 * Reports a list of packets with device details and returns the server's data object. execute
 * parses the "list" string into a JSON array under "list" in the request data, adds "imei" and
 * "systemversion" extras, and posts the ApiRequest text. parseResponseData throws DataException on
 * an unsuccessful reply and otherwise stores the serialised data object under "data".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketListReportHandler implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, url, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        final JSONObject jsonBody = new JSONObject();
        final ApiRequest apiRequest = RequestHelper.getClient(context);
        try{
            // If "list" is not JSON array text, the error is logged, setData and the extras are
            // skipped, and the post still happens.
            jsonBody.put("list", new JSONArray(request.getString("list")));
            apiRequest.setData(jsonBody);
            apiRequest.putExtra("imei", request.getString("imei"));
            apiRequest.putExtra("systemversion", request.getAsString("systemversion"));
        } catch (JSONException e) {
            Logger.error(e);
        }
        operation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult response = operation.execute();
        Logger.debug(response.body); 
        
        return parseResponseData(response.body);
    }
    
    private Bundle parseResponseData(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        if (!response.isSuccess()) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }
        // The reply data must be a JSONObject, because the cast throws otherwise.
        JSONObject dataObj = (JSONObject) response.getData();
        bundle.putString("data", dataObj.toString());

        return bundle;
    }

}
