/*
 * Sends six device and sync values from the request to the server and returns the reply's data as
 * text. The key names in PARAM_KEYS serve both as the Request keys and as the JSON field names. A
 * reply that is not a success, or that has no data, becomes a DataException.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the client (flex) parameters changed since "lastTime". The reply data, which carries the
 * "list" of {key, value} entries, goes under "responseData".
 */
public class LoadClientParamOperation implements Operation {

    /**
     * Adding a key here both reads it from the Request and sends it under the same name. No other
     * code changes are needed.
     */
    private static final String[] PARAM_KEYS = {"lastTime", "imei", "mac_address", "build", "api_level", "uid"};

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            for (String key : PARAM_KEYS) {
                // org.json removes the mapping when put is given a null value, so any key missing
                // from the request is simply absent from the body.
                data.put(key, request.getString(key));
            }
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        // A JSONException above is only logged, and the post then goes out without setData having
        // run.
        cacheDataOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s LoadClientParamOperation result %s", "Flex#", result.body);
        return parseResult(result.body);
    }

    private Bundle parseResult(String resultBody) throws DataException {
        ApiResponse response = new ApiResponse(resultBody);
        // Unlike some other operations, a successful reply without data is also treated as a
        // failure, so callers always get "responseData".
        if (!response.isSuccess() || response.getData() == null) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        bundle.putString("responseData", response.getData().toString());
        return bundle;
    }
}
