/*
 * Requests a list from the request's path and returns the response's data array as a JSON string
 * under "list". It sends the client ApiRequest from RequestHelper unchanged, with no data payload,
 * through a CacheDataOperation with gzip and redirects. A reply that is not successful raises
 * DataException from parseBundle.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;

public class GetFollowGameListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation requestOperation = new CacheDataOperation(context, url, request);
        requestOperation.setGzipEnabled(true);
        requestOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        // There is no setData call, so the posted body is the client object exactly as
        // RequestHelper builds it.
        requestOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = requestOperation.execute();
        Logger.debug("%s GetFollowGameListOperation get result %s", "follow", result.body);
        return parseBundle(result.body);
    }

    private Bundle parseBundle(String resultBody) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);
        if (response.isSuccess()) {
            // Here the success data must be a JSON array, whereas the other operations in this
            // package cast their data to a JSON object.
            JSONArray follows = (JSONArray) response.getData();
            bundle.putString("list", follows.toString());
            return bundle;
        }

        throw new DataException();
    }

}
