/*
 * Sends a list of game update information and returns the server's reply. The request's
 * "gameUpdateInfos" string is parsed as a JSON array and set as the data array of the client
 * ApiRequest. The body is posted through a CacheDataOperation with gzip, redirects and caches
 * enabled. parseBundle puts the data object of a successful response back under the same
 * "gameUpdateInfos" key, and any other response raises DataException.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.d.NetworkConnection;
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
 * 有更新的游戏列表信息
 * 
 */
public class GameUpdateInfosOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        NetworkConnection requestOperation = new CacheDataOperation(context, url, request);
        requestOperation.setGzipEnabled(true);
        requestOperation.setFollowRedirects(true);
        // Of the four operations in this package shown here, only this one also calls
        // setUseCaches, on top of gzip and redirects.
        requestOperation.setUseCaches(true);

        // 获取client
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            // The request must hold the list as JSON array text. Malformed text is logged, and the
            // body is then posted without the array.
            JSONArray data = new JSONArray(request.getString("gameUpdateInfos"));
            apiRequest.setDataArray(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        requestOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = requestOperation.execute();
        Logger.debug("%s GameUpdateInfosOperation get result %s", "follow",
                result.body);
        return parseBundle(result.body);
    }

    private Bundle parseBundle(String resultBody) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);
        if (response.isSuccess()) {
            JSONObject itemList = (JSONObject) response.getData();
            // The reply's data object goes under the same key the input was read from, so the
            // caller sends and receives through one key name.
            bundle.putString("gameUpdateInfos", itemList.toString());
            return bundle;
        }

        throw new DataException();
    }
}
