/*
 * Sends a follow request for a comma-separated list of game ids and returns the whole response
 * JSON as a string. execute turns the gameIds string into an integer array under gameIds and posts
 * it with gzip enabled. parseFollowResult accepts either a valid response or code 5000014, and
 * throws DataException for anything else.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于关注游戏请求
 *
 */
public class FollowGameOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(
                context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        JSONObject jsonObj = new JSONObject();
        ApiRequest appClient = RequestHelper.getClient(context);
        try {
            String gids = request.getString("gameIds");
            // Example: "12,34" becomes [12,34]; a piece that is not a number makes Integer.valueOf
            // throw NumberFormatException, which the JSONException catch does not handle.
            String[] gidarry = gids.split(",");
            JSONArray array = new JSONArray();
            for (String gid : gidarry)
                array.put(Integer.valueOf(gid));
            jsonObj.put("gameIds", array);
            appClient.setData(jsonObj);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        // If setting the data failed, the request is still posted without the gameIds data.
        cacheDataOperation.setPostText(appClient.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s FollowGameOperation get result %s", "follow", result.body);
        return parseFollowResult(result.body);
    }

    /**
     * 返回完整的响应json
     *
     * @param result 请求返回数据
     * @return 包含响应json的bundle
     * @throws c 响应无效
     */
    private Bundle parseFollowResult(String result) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse followResponse = new ApiResponse(result);
        // 错误码 5000014 同样视为有效结果
        if (followResponse.isResponseValid() || 5000014 == followResponse.getCode()) {
            // 返回response JsonObj
            JSONObject json = followResponse.getJson();
            // The full response, not only its data part, is returned under "result", so callers
            // can also read its code.
            bundle.putString("result", json.toString());
        } else {
            throw new DataException();
        }
        return bundle;
    }
}
