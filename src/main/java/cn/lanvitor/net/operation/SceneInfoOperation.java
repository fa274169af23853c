/*
 * Requests details for a single scene: the Request's sceneId goes into the JSON data and its imei
 * into the envelope extras, and the unparsed reply comes back under "data". Client details ride in
 * the getClient body, so the URL has no query string.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        String url = RequestHelper.buildUrl(request.getPath());
        final CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        JSONObject jsonObject = new JSONObject();
        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            // A JSONException here is only logged, and the envelope is still posted.
            jsonObject.put("sceneId", request.getString("sceneId"));
            requestJson.setData(jsonObject);
            requestJson.putExtra("imei", request.getString("imei"));
        } catch (JSONException e) {
            Logger.log(e);
        }
        cacheDataOperation.setPostText(requestJson.toString());

        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return toDataBundle(netResponse.body);
    }

    /**
     * No success check; an error reply is returned just like a good one, so callers must inspect
     * it.
     */
    private Bundle toDataBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString("data", response);
        return bundle;
    }
}
