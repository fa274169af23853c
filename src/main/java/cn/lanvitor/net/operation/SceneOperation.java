/*
 * Requests data for one scene. sceneId from the request is sent as the data object of a gzip POST,
 * and the raw response body is returned under "data" without any success check.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按场景ID请求数据
 *
 */
public class SceneOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(
                context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        JSONObject jsonObj = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            // sceneId is sent as a string, just as it is read from the request.
            jsonObj.put("sceneId", request.getString("sceneId"));
            apiRequest.setData(jsonObj);
        } catch (JSONException e1) {
            // A JSON error is only logged, and the POST still goes out without the sceneId data.
            Logger.warn(e1);
        }
        cacheDataOperation.setPostText(apiRequest.toString());
        String result = cacheDataOperation.execute().body;
        return wrapData(result);
    }

    /**
     * 包装adsData
     *
     * @param adsData 请求数据
     * @return 包装后请求bundle对象
     */
    private Bundle wrapData(String adsData) {
        Bundle bundle = new Bundle();
        // Callers must parse and check the body themselves, since no ApiResponse check runs here.
        bundle.putString("data", adsData);
        return bundle;
    }

}
