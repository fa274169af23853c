/*
 * Posts the caller's game list JSON array as the request data and returns the raw response with
 * the caller's update type added to it. The gameList string becomes the data array, the response
 * must pass isResponseValid, and buildUpdateTypeBundle stores the whole response plus updateType
 * under gameIdInfos.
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
 * 根据包名获得游戏ID
 *
 * 
 */
public class GameIdByPackageOperation implements Operation {
    public static int INITIAL_VALUE = 0;
    public static int UPDATE_TYPE_FLAG = 2;

    public static String GAME_LIST_KEY = "gameList";
    public static String UPDATE_TYPE_KEY = "updateType";
    public static String GIDS_EFFECTIVE_TIME_KEY = "gids_effective_time";

    /**
     * 72 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int.
     */
    public static int GIDS_EXPIRE_MILLIS = 72 * 60 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; DAY_MILLIS_LONG holds the same value as a long.
     */
    public static int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static long DAY_MILLIS_LONG = 24 * 60 * 60 * 1000;

    public static String GAME_ID_INFOS_KEY = "gameIdInfos";
    /**
     * UPDATE_TYPE_KEY reads the type from the request and UPDATE_TYPE_PARAM_KEY writes it into the
     * response JSON; both are "updateType".
     */
    public static String UPDATE_TYPE_PARAM_KEY = "updateType";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // This buildUrl overload also takes the Context, unlike the one used by the discovery,
        // follow, detail, status and scene operations.
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation dataOperation = new CacheDataOperation(context, url, request);
        dataOperation.setGzipEnabled(true);
        dataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            String gameListStr = request.getString(GAME_LIST_KEY);
            JSONArray gameListArr = new JSONArray(gameListStr);
            apiRequest.setDataArray(gameListArr);
        } catch (JSONException e) {
            // A gameList that is not a JSON array is only logged, and the request is posted
            // without it.
            Logger.warn(e);
        }

        dataOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = dataOperation.execute();
        Logger.debug("%s GameIdByPackageOperation execute get result body : " + netResponse.body, "Pkg#");
        // updateType comes from the caller's request, not from the response, and is echoed back in
        // the result.
        int updateType = request.getInt(UPDATE_TYPE_KEY);
        return buildUpdateTypeBundle(netResponse.body, updateType);
    }

    private Bundle buildUpdateTypeBundle(String response , int updateType) throws DataException{
        Bundle bundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(response);
        if (!apiResponse.isResponseValid()){
            throw new DataException();
        }

        try {
            JSONObject resultObj = new JSONObject(response);
            // Example: for a caller that passed 2, the response object gains "updateType": 2
            // beside its own fields.
            resultObj.put(UPDATE_TYPE_PARAM_KEY , updateType);
            bundle.putString(GAME_ID_INFOS_KEY,resultObj.toString());
        } catch (JSONException e) {
            // A parse failure here is logged as an error and turned into DataException, unlike the
            // warnings logged while building the request.
            Logger.error(e);
            throw new DataException();
        }
        return bundle;
    }
}
