/*
 * Posts a followed-games request whose body holds at most an optional typeId, and returns the
 * server's reply as JSON text in a bundle. The request goes through the same cached, gzip,
 * redirect-following connection as the other operations. A reply that is not a success is thrown
 * as DataException to the caller. This parser does not require the reply's data to be present.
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
 * Fetches the messages of followed games. The whole reply goes under "data", since the reader
 * looks up "data" -> "list" in it.
 */
public class InterestedNotifyOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            // typeId is left out when the factory got none.
            if (request.contains("typeId")) {
                data.put("typeId", request.getInt("typeId"));
            }
            // setData runs even with an empty object, so the body always carries a data field.
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.setPostText(apiRequest.toString());
        // ConnectionException is not caught here and reaches the caller.
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s InterestedNotifyOperation result %s", "Interest#", result.body);
        return parseResult(result.body);
    }

    private Bundle parseResult(String resultBody) throws DataException {
        ApiResponse response = new ApiResponse(resultBody);
        if (!response.isSuccess()) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        // getJson is the whole reply rather than its data part, which is why there is no null
        // check on getData here.
        bundle.putString("data", response.getJson().toString());
        return bundle;
    }
}
