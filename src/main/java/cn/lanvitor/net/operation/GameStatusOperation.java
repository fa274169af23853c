/*
 * Asks, in one batched POST, for the current status of the given games and for which of them can
 * be updated, and returns each result under its own key. execute makes two request ids from the
 * clock and keeps them in instance fields. parseStatusResult looks the sub-responses up by those
 * same fields, so both must run on one instance in that order. A missing or failed sub-response is
 * left out, but DataException is thrown if neither yields data.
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
 * 请求已下载游戏的最新状态
 *
 */
public class GameStatusOperation implements Operation {
    /**
     * Set by execute and read by parseStatusResult to find the status sub-response.
     */
    public String statusRequestId;
    /**
     * Set by execute and read by parseStatusResult to find the update sub-response.
     */
    public String updateRequestId;

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONArray requests = new JSONArray();
        try {
            JSONObject jsonObj = new JSONObject();
            statusRequestId = String.valueOf(System.currentTimeMillis());
            // gameIds must be a JSON array string, and lastTime is read as a long.
            jsonObj.put("gameIds", new JSONArray(request.getString("gameIds")));
            jsonObj.put("lastTime", request.getLong("lastTime"));
            requests.put(RequestHelper.buildRequestJson(statusRequestId, "game.basic.data.getGameStatus", jsonObj, RequestHelper.buildPageParams(1, 1, "")));

            // Adding 10 to a fresh clock reading keeps the two ids apart: if both readings are
            // 1000, the ids are "1000" and "1010".
            updateRequestId = String.valueOf(System.currentTimeMillis() + 10);
            // The gameInfoList array is sent as the whole params of this call.
            requests.put(RequestHelper.buildRequestJson(updateRequestId, "game.basic.getUpdatableApps", new JSONArray(request.getString("gameInfoList")), RequestHelper.buildPageParams(1, 1, "")));
            apiRequest.setDataArray(requests);
        } catch (Exception ex) {
            // A failure here is only logged, and the request is still posted.
            Logger.warn(ex);
        }
        cacheDataOperation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return parseStatusResult(netResponse.body);
    }

    /**
     * 解析已下载游戏的最新状态和是否需要更新
     *
     * @param result 请求返回数据
     * @return 游戏状态和更新信息
     * @throws c 返回数据无效或两项结果均缺失
     */
    private Bundle parseStatusResult(String result) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(result);
        boolean hasData = false;
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        JSONObject followJson = (JSONObject) apiResponse.getData();
        try {
            JSONObject statusJsonObj = null;
            // has() guards getJSONObject, so a missing sub-response leaves the object null instead
            // of throwing.
            if (followJson.has(statusRequestId)) {
                statusJsonObj = followJson.getJSONObject(statusRequestId);
            }
            if (null != statusJsonObj) {
                ApiResponse statusRespone = new ApiResponse(statusJsonObj.toString());
                if (statusRespone.isSuccess()) {
                    Object jsonResult = statusRespone.getData();
                    bundle.putString("gameInfos", jsonResult.toString());
                    hasData = true;
                }
            }
            JSONObject updateJsonObj = null;
            if (followJson.has(updateRequestId)) {
                updateJsonObj = followJson.getJSONObject(updateRequestId);
            }
            if (null != updateJsonObj) {
                ApiResponse updateRespone = new ApiResponse(updateJsonObj.toString());
                if (updateRespone.isSuccess()) {
                    Object jsonResult = updateRespone.getData();
                    bundle.putString("gameUpdateInfos", jsonResult.toString());
                    hasData = true;
                }
            }
            // Example: a failed status call with a successful update call still returns a bundle
            // that holds only gameUpdateInfos.
            if (!hasData) {
                throw new DataException();
            }
        } catch (JSONException ex) {
            Logger.warn(ex);
            // JSON errors also end as DataException, so callers see a single failure type.
            throw new DataException();
        }
        return bundle;
    }
}
