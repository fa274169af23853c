/*
 * Loads a game's detail data with one batched POST of four calls: detail, status, forum board URL
 * and reference info. Each call is keyed by the id under which its result is put back in the
 * bundle. parseDetailResult first checks the top-level response, then checks each sub-response on
 * its own. A failed detail or status sub-response throws DataException, while a failed forum or
 * reference sub-response is simply left out. Every value is stored as a JSON string.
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
 * 获取游戏详细信息
 *
 */
public class GameDetailOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);

        JSONArray requests = new JSONArray();
        try {
            // The detail call sends gameId as this raw string, while the three calls below send it
            // as an integer.
            String gid = request.getString("gid");
            // 游戏详情
            JSONObject detailParamsJson = new JSONObject();
            detailParamsJson.put("gameId", gid);
            requests.put(RequestHelper.buildRequestJson("BUNDLE_KEY_GAME_DETAIL", "game.basic.data.getDetail", detailParamsJson, RequestHelper.buildPageParams(1, 1, "")));
            // Only the last three calls are inside this inner try. If gid is not a number,
            // Integer.valueOf throws, those three are skipped, and the batch still goes out with
            // just the detail call.
            try {
            //游戏状态
            JSONArray gameIds = new JSONArray();
            gameIds.put(Integer.valueOf(gid));
            JSONObject paramJson = new JSONObject();
            paramJson.put("gameIds", gameIds);
            requests.put(RequestHelper.buildRequestJson("BUNDLE_KEY_GAME_STATUS", "game.basic.data.getGameStatus", paramJson, RequestHelper.buildPageParams(1, 1, "")));
            //游戏论坛
            JSONObject forumParamJson = new JSONObject();
            JSONArray forumGameIds = new JSONArray();
            forumGameIds.put(Integer.valueOf(gid));
            forumParamJson.put("gameIds", forumGameIds);
            forumParamJson.put("from", 1);
            requests.put(RequestHelper.buildRequestJson("BUNDLE_KEY_FORUM_URL", "article.basic.forum.getBoardUrlByGameId", forumParamJson, RequestHelper.buildPageParams(1, 1, "")));
            //游戏库
            JSONObject dataBaseParamsJson = new JSONObject();
            dataBaseParamsJson.put("gameId", Integer.valueOf(gid));
            requests.put(RequestHelper.buildRequestJson("BUNDLE_KEY_DATABASE_URL", "game.basic.data.getRefInfo", dataBaseParamsJson, RequestHelper.buildPageParams(1, 1, "")));

            } catch (NumberFormatException ex) {
                Logger.warn(ex);
            }
            apiRequest.setDataArray(requests);
        } catch (Exception ex) {
            // Other failures are only logged; if they occur before setDataArray, the request is
            // posted without the batch.
            Logger.warn(ex);
        }
        Logger.debug("GameDetailOperation#execute request:" + apiRequest.toString());
        cacheDataOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        String resultStr = netResponse.body;
        return parseDetailResult(resultStr);
    }

    private Bundle parseDetailResult(String result) throws DataException {
        Logger.debug("GameDetailOperation#parseResult response:" + result);
        Bundle bundle = new Bundle();
        boolean hasData = false;
        ApiResponse apiResponse = new ApiResponse(result);
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        // The top-level data is cast to JSONObject; its keys are the sub-request ids used above.
        JSONObject respJson = (JSONObject) apiResponse.getData();
        try {
            // A missing key is skipped without error, so the bundle may hold any subset of the
            // four entries, including none.
            if (respJson.has("BUNDLE_KEY_GAME_DETAIL")) {
                JSONObject baseJson = respJson.getJSONObject("BUNDLE_KEY_GAME_DETAIL");
                apiResponse = new ApiResponse(baseJson.toString());
                if (!apiResponse.isSuccess()) {
                    // A detail or status sub-response that is present but failed aborts the whole
                    // parse, and the entries already added are discarded.
                    throw new DataException("Game Detail checkResult failed");
                }
                Object detailObj = apiResponse.getData();
                bundle.putString("BUNDLE_KEY_GAME_DETAIL", detailObj.toString());
                hasData = true;
            }
            if (respJson.has("BUNDLE_KEY_GAME_STATUS")) {
                JSONObject baseJson = respJson.getJSONObject("BUNDLE_KEY_GAME_STATUS");
                apiResponse = new ApiResponse(baseJson.toString());
                if (!apiResponse.isSuccess()) {
                    throw new DataException("Game Status checkResult failed");
                }
                Object jsonResult = apiResponse.getData();
                bundle.putString("BUNDLE_KEY_GAME_STATUS", jsonResult.toString());
                hasData = true;
            }
            if (respJson.has("BUNDLE_KEY_FORUM_URL")) {
                JSONObject baseJson = respJson.getJSONObject("BUNDLE_KEY_FORUM_URL");
                apiResponse = new ApiResponse(baseJson.toString());
                // Forum and reference URLs are optional: a failed sub-response leaves its key out
                // instead of failing the call.
                if (apiResponse.isSuccess()) {
                    Object forumObj = apiResponse.getData();
                    bundle.putString("BUNDLE_KEY_FORUM_URL", forumObj.toString());
                    hasData = true;
                }
            }
            if (respJson.has("BUNDLE_KEY_DATABASE_URL")) {
                JSONObject baseJson = respJson.getJSONObject("BUNDLE_KEY_DATABASE_URL");
                apiResponse = new ApiResponse(baseJson.toString());
                if (apiResponse.isSuccess()) {
                    Object outsideObj = apiResponse.getData();
                    bundle.putString("BUNDLE_KEY_DATABASE_URL", outsideObj.toString());
                    hasData = true;
                }
            }
        } catch (JSONException ex) {
            // A JSONException is only logged, and the bundle built so far is returned.
            Logger.warn(ex);
        }
        return bundle;
    }
}
