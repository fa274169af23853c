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
 * Fetches the messages of followed games. The whole reply goes under "data", since the reader
 * looks up "data" -> "list" in it.
 */
public class InterestedNotifyOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            // typeId is left out when the factory got none.
            if (request.e("typeId")) {
                data.put("typeId", request.g("typeId"));
            }
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = cacheDataOperation.a();
        Logger.debug("%s InterestedNotifyOperation result %s", "Interest#", result.b);
        return parseResult(result.b);
    }

    private Bundle parseResult(String resultBody) throws c {
        ApiResponse response = new ApiResponse(resultBody);
        if (!response.isSuccess()) {
            throw new c();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", response.getJson().toString());
        return bundle;
    }
}
