/*
 * Fetches data for one package name with paging through CacheDataOperation, and returns the
 * reply's data and page objects as JSON text.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONObject;

public class GetPackageOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        ApiRequest header = RequestHelper.getClient(context);
        JSONObject requestObj = new JSONObject();
        try {
            // pkgName, page and size come from the request, and the order is sent empty. A failure
            // is logged and the body is posted with whatever was set.
            requestObj.put("pkgName", request.getString("pkgName"));
            header.setData(requestObj);
            header.setPage(request.getInt("page"), request.getInt("size"), "");
        } catch (Exception e) {
            Logger.error(e);
        }

        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) {
        Bundle data = new Bundle();

        ApiResponse response = new ApiResponse(responseBody);
        // A failed reply gives an empty Bundle, holding neither "data" nor "page".
        if (!response.isSuccess()) return data;
        JSONObject dataObj = (JSONObject) response.getData();
        data.putString("data", dataObj.toString());
        // The page is taken from the top level of the reply, not from inside data.
        data.putString("page", response.getPage().toString());
        return data;
    }

}
