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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts business stats to the stat host (slot 4). "business_stat_data" must be JSON array text.
 */
public class StatOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath(), 4);
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            // Same shape as the debug log upload (5501): the entries go under "logs".
            data.put("logs", new JSONArray(request.getString("business_stat_data")));
            apiRequest.setData(data);
            apiRequest.putExtra("systemVersion", request.getString("systemVersion"));
            apiRequest.putExtra("apiLevel", request.getString("apiLevel"));
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s StatOperation result %s", "Stat#", result.body);
        ApiResponse response = new ApiResponse(result.body);
        if (!response.isResponseValid()) {
            throw new DataException();
        }
        return new Bundle();
    }
}
