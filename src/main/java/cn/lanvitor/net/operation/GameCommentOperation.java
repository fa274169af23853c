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

import org.json.JSONObject;

/**
 * Submits a game rating and comment. It returns the server's code and message, not a pass or fail.
 */
public class GameCommentOperation implements f {
    public static String gameIdKey = "gameId";

    public static String scoreKey = "score";

    public static String commentKey = "comment";
    
    public static String gameVersionKey = "gameVersion";

    public static String sourceKey = "source";

    public static String stateCodeKey = "stateCode";

    public static String messageKey = "message";

    /**
     * The keys below must match the request extras and the server field names exactly.
     */
    public static int maxLength = 2000000;

    public static String TYPE_2 = "2";
    
    public static String TYPE_3 = "3";
    
    public static String NONE = "-1";

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        // Cache reads and writes are both on, as in the other JSON-body operations.
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);
        
        ApiRequest requestJson = RequestHelper.getClient(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(gameIdKey, request.k(gameIdKey));
            jsonObject.put(scoreKey, request.k(scoreKey));
            jsonObject.put(commentKey, request.k(commentKey));
            jsonObject.put(gameVersionKey, request.k(gameVersionKey));
            // source is sent as a number and the other fields as strings. A non-numeric source
            // throws inside this try, so setData is skipped for the whole object.
            jsonObject.put(sourceKey, Integer.parseInt(request.k(sourceKey)));
            requestJson.setData(jsonObject);
        } catch (Exception e) {
            Logger.log(e);
        }

        cacheDataOperation.b(requestJson.toString());

        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();
        return parseResponse(netResponse.b);
    }


    /**
     * A failure code from the server still yields a bundle. c is thrown only when the response
     * cannot be read.
     */
    private Bundle parseResponse(String response) throws c {
        try {
            Bundle bundle = new Bundle();
            ApiResponse ar = new ApiResponse(response);
            bundle.putInt(stateCodeKey, ar.getCode());
            bundle.putString(messageKey, ar.getMsg());
            return bundle;
        } catch (Exception e) {
            throw new c();
        }
    }
}
