/*
 * Posts the client info to the request's path through CacheDataOperation and returns the reply's
 * data object as JSON text under "data".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONObject;

public class GetDataOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        ApiRequest header = RequestHelper.getClient(context);
        // No data or page fields are added to the client info.
        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) {
        ApiResponse response = new ApiResponse(responseBody);
        Bundle data = new Bundle();
        // A failed reply yields an empty Bundle rather than an exception, so callers must check
        // for the "data" key.
        if (!response.isSuccess()) return data;
        JSONObject dataObj = (JSONObject) response.getData();
        data.putString("data", dataObj.toString());
        return data;
    }


}
