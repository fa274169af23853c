package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.b.c;
import cn.lanvitor.lib.datadroid.e.f;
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
public class StatOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f(), 4);
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            // Same shape as the debug log upload (5501): the entries go under "logs".
            data.put("logs", new JSONArray(request.k("business_stat_data")));
            apiRequest.setData(data);
            apiRequest.putExtra("systemVersion", request.k("systemVersion"));
            apiRequest.putExtra("apiLevel", request.k("apiLevel"));
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = cacheDataOperation.a();
        Logger.debug("%s StatOperation result %s", "Stat#", result.b);
        ApiResponse response = new ApiResponse(result.b);
        if (!response.isResponseValid()) {
            throw new c();
        }
        return new Bundle();
    }
}
