/*
 * Unfollows one or more games: a comma-separated id string becomes an integer array in the JSON
 * data of a getClient envelope, the post goes to a URL without a query string, and the whole reply
 * JSON is returned under "result" once it passes the check.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowGameOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        JSONObject jsonObject = new JSONObject();
        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            String gameIdsString = request.getString("gameIds");
            // E.g. "12,34" gives [12,34]; each piece must be a plain integer, since
            // Integer.valueOf does not trim spaces.
            String[] gameIds = gameIdsString.split(",");
            JSONArray jsonArray = new JSONArray();
            for (String gameId : gameIds) {
                jsonArray.put(Integer.valueOf(gameId));
            }
            jsonObject.put("gameIds", jsonArray);
            requestJson.setData(jsonObject);
        } catch (JSONException e) {
            Logger.log(e);
        }
        cacheDataOperation.setPostText(requestJson.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        
        // Logs the raw body with a "follow" tag before parsing, so failed replies are recorded
        // too.
        Logger.log("%s UnFollowGameOperation get result %s", "follow", netResponse.body);
        return parseUnfollowResult(netResponse.body);
    }

    private Bundle parseUnfollowResult(String response) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse ar = new ApiResponse(response);
        if (!ar.isResponseValid() && 5000014 != ar.getCode()) {// code 5000014 is accepted as well
            throw new DataException();
        }
        // On success the full reply, not just its data, is returned as text.
        bundle.putString("result", ar.getJson().toString());
        return bundle;
    }
}
