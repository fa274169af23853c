/*
 * Posts a game comment as a JSON request and returns the server's status code and message. The
 * Request supplies game id, score, comment text, game version and source under the key names
 * declared here, which are also the JSON field names; the URL carries RequestHelper's query string
 * and the body carries the getClient envelope.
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

import org.json.JSONObject;

public class GameCommentOperation implements Operation {
    public static String gameIdKey = "gameId";

    public static String scoreKey = "score";

    public static String commentKey = "comment";
    
    public static String gameVersionKey = "gameVersion";

    public static String sourceKey = "source";

    public static String stateCodeKey = "stateCode";

    public static String messageKey = "message";

    public static int maxLength = 2000000;

    public static String TYPE_2 = "2";
    
    public static String TYPE_3 = "3";
    
    public static String NONE = "-1";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        
        // getClient returns a fresh copy on each call, so setting data here does not alter the
        // shared cached client.
        ApiRequest requestJson = RequestHelper.getClient(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(gameIdKey, request.getString(gameIdKey));
            jsonObject.put(scoreKey, request.getString(scoreKey));
            jsonObject.put(commentKey, request.getString(commentKey));
            jsonObject.put(gameVersionKey, request.getString(gameVersionKey));
            // source must be an integer string; a parse failure is caught below, so setData never
            // runs and the request is posted with no data object.
            jsonObject.put(sourceKey, Integer.parseInt(request.getString(sourceKey)));
            requestJson.setData(jsonObject);
        } catch (Exception e) {
            Logger.log(e);
        }

        cacheDataOperation.setPostText(requestJson.toString());

        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return parseResponse(netResponse.body);
    }


    /**
     * Returns code and message whether or not the call succeeded, leaving callers to judge
     * stateCodeKey; any exception while reading the reply becomes DataException.
     */
    private Bundle parseResponse(String response) throws DataException {
        try {
            Bundle bundle = new Bundle();
            ApiResponse ar = new ApiResponse(response);
            bundle.putInt(stateCodeKey, ar.getCode());
            bundle.putString(messageKey, ar.getMsg());
            return bundle;
        } catch (Exception e) {
            throw new DataException();
        }
    }
}
