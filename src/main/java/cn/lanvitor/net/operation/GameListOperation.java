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
 * Reports a newly installed game: its game ids (JSON array text, may be absent) and its installed
 * game info (JSON array text).
 */
public class GameListOperation implements f {

    public static String gameIdsKey = "gameIds";

    public static String gameListKey = "gameList";

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            String gameIds = request.k(gameIdsKey);
            if (gameIds != null) {
                data.put(gameIdsKey, new JSONArray(gameIds));
            }
            data.put(gameListKey, new JSONArray(request.k(gameListKey)));
            data.put("new_game_source", request.g("new_game_source"));
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = cacheDataOperation.a();
        Logger.debug("%s GameListOperation result %s", "Install#", result.b);
        return parseResult(result.b);
    }

    private Bundle parseResult(String resultBody) throws c {
        ApiResponse response = new ApiResponse(resultBody);
        if (!response.isSuccess()) {
            throw new c();
        }
        Bundle bundle = new Bundle();
        if (response.getData() != null) {
            bundle.putString("data", response.getData().toString());
        }
        return bundle;
    }
}
