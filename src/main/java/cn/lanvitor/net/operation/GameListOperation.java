/*
 * Posts one game report to the server and returns the reply data. Two JSON array strings from the
 * request go into the body under the same key names, together with the new_game_source int. The
 * bundle holds the reply's data as text under "data", or is empty when the reply has no data. A
 * reply that is not a success is thrown as DataException to the caller.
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

/**
 * Reports a newly installed game: its game ids (JSON array text, may be absent) and its installed
 * game info (JSON array text).
 */
public class GameListOperation implements Operation {

    /**
     * Each name is used twice: as the key read from the Request and as the field name in the
     * posted JSON.
     */
    public static String gameIdsKey = "gameIds";

    public static String gameListKey = "gameList";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONObject data = new JSONObject();
        try {
            String gameIds = request.getString(gameIdsKey);
            // gameIds is optional; when absent, the field is left out of the body instead of being
            // sent as null.
            if (gameIds != null) {
                data.put(gameIdsKey, new JSONArray(gameIds));
            }
            // If either array text fails to parse, the JSONException is only logged. setData is
            // then never reached, so the post carries the getClient envelope without this data.
            data.put(gameListKey, new JSONArray(request.getString(gameListKey)));
            data.put("new_game_source", request.getInt("new_game_source"));
            apiRequest.setData(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cacheDataOperation.setPostText(apiRequest.toString());
        // ConnectionException from the network call is not caught here and reaches the caller of
        // execute.
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s GameListOperation result %s", "Install#", result.body);
        return parseResult(result.body);
    }

    private Bundle parseResult(String resultBody) throws DataException {
        ApiResponse response = new ApiResponse(resultBody);
        if (!response.isSuccess()) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        // A successful reply without data still returns a bundle, just without the "data" entry.
        if (response.getData() != null) {
            bundle.putString("data", response.getData().toString());
        }
        return bundle;
    }
}
