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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the client (flex) parameters changed since "lastTime". The reply data, which carries the
 * "list" of {key, value} entries, goes under "responseData".
 */
public class LoadClientParamOperation implements f {

    private static final String[] PARAM_KEYS = {"lastTime", "imei", "mac_address", "build", "api_level", "uid"};

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            for (String key : PARAM_KEYS) {
                data.put(key, request.k(key));
            }
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = cacheDataOperation.a();
        Logger.debug("%s LoadClientParamOperation result %s", "Flex#", result.b);
        return parseResult(result.b);
    }

    private Bundle parseResult(String resultBody) throws c {
        ApiResponse response = new ApiResponse(resultBody);
        if (!response.isSuccess() || response.getData() == null) {
            throw new c();
        }
        Bundle bundle = new Bundle();
        bundle.putString("responseData", response.getData().toString());
        return bundle;
    }
}
