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
 * Unfollows one or more games given as a comma-separated id list.
 */
public class UnfollowGameOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        JSONObject jsonObject = new JSONObject();
        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            String gameIdsString = request.k("gameIds");
            // For example, "12,34" becomes the JSON array [12,34]. Each id must parse as an
            // integer.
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
        cacheDataOperation.b(requestJson.toString());
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();
        
        // The raw response is logged before it is checked.
        Logger.log("%s UnFollowGameOperation get result %s", "follow", netResponse.b);
        return parseUnfollowResult(netResponse.b);
    }

    /**
     * On acceptance, the whole response JSON is returned under "result", not just its data.
     */
    private Bundle parseUnfollowResult(String response) throws c {
        Bundle bundle = new Bundle();
        ApiResponse ar = new ApiResponse(response);
        if (!ar.isResponseValid() && 5000014 != ar.getCode()) {// code 5000014 is accepted as well
            throw new c();
        }
        bundle.putString("result", ar.getJson().toString());
        return bundle;
    }
}
