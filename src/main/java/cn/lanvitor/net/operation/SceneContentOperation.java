package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests scene content. Client info travels in the JSON body, and the URL carries no query
 * string.
 */
public class SceneContentOperation implements f {
    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(request.f());
        final CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        // Reads and writes of the cache are both enabled for this request.
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        JSONObject jsonObject = new JSONObject();
        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            jsonObject.put("sceneId", request.k("sceneId"));
            jsonObject.put("content", request.k("content"));
            requestJson.setData(jsonObject);
            requestJson.putExtra("imei", request.k("imei"));
        } catch (JSONException e) {
            Logger.log(e);
        }
        cacheDataOperation.b(requestJson.toString());

        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();
        // The raw response text is returned under "data" without any success check.
        return toDataBundle(netResponse.b);
    }

    private Bundle toDataBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString("data", response);
        return bundle;
    }
}
