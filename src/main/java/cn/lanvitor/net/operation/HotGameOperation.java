/*
 * Requests hot-game pictures and icons in one batched call and keeps their raw JSON for later
 * parsing. execute posts the alias hotGamePics (op.ad.adm.getTextPicList, type 103, page arguments
 * 1 and 4) and the alias hotGameIcons (op.ad.adm.getGameList, type 101, hasAdm true, page
 * arguments 1 and 4). parseResponse stores the data and optional page of each alias whose nested
 * status succeeds, and fails only if none did. getHotGamePics builds AdTextPicData and
 * getHotGameIcons builds AdGameData from a HomePagePanelModel holding the same alias keys.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotGameOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // 请求地址
        String requestUrl = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        // 请求参数
        ApiRequest apiRequest = RequestHelper.getClient(context);
        // JSON 数据数组，一次请求热门游戏图片和图标的数据
        JSONArray jsonArray = new JSONArray();

        // One try covers both entries: if the first throws, the second and setDataArray are
        // skipped, and the body is still sent.
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("type", 103);
            jsonArray.put(RequestHelper.buildRequestJson("hotGamePics", "op.ad.adm.getTextPicList", jsonObject1,
                    RequestHelper.buildPageParams(1, 4, "")));

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("type", 101);
            // Only the icon query carries hasAdm; the picture query sends type alone.
            jsonObject2.put("hasAdm", true);
            jsonArray.put(RequestHelper.buildRequestJson("hotGameIcons", "op.ad.adm.getGameList", jsonObject2,
                    RequestHelper.buildPageParams(1, 4, "")));

            apiRequest.setDataArray(jsonArray);
        } catch (Exception e) {
            Logger.error(e);
        }
        String body = apiRequest.toString(); // 请求参数
        cacheDataOperation.setPostText(body);
        // 执行
        return parseResponse(cacheDataOperation.execute().body);
    }

    private Bundle parseResponse(String data) throws DataException {
        Bundle bundle = new Bundle();

        ApiResponse apiResponse = new ApiResponse(data);
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }

        // A successful payload must be a JSON object holding one sub-response per alias. A
        // sub-entry that is not an object is treated as missing.
        JSONObject dataJson = (JSONObject) apiResponse.getData();
        // Partial success is accepted: with hotGamePics successful and hotGameIcons failed, only
        // the hotGamePics keys are set and no exception is raised.
        boolean hasResult = false;

        // 热门游戏图片
        JSONObject hotGamePicsJson = dataJson.has("hotGamePics") ? dataJson.optJSONObject("hotGamePics") : null;
        if (hotGamePicsJson != null) {
            ApiResponse focusMapImagesResponse = new ApiResponse(hotGamePicsJson.toString());
            if (focusMapImagesResponse.isSuccess()) {
                hasResult = true;
                bundle.putString("hotGamePicsData", focusMapImagesResponse.getData().toString());
                if (focusMapImagesResponse.getPage() != null) {
                    bundle.putString("hotGamePicsPage", focusMapImagesResponse.getPage().toString());
                }
            }
        }

        // 热门游戏图标
        JSONObject hotGameIconsJson = dataJson.has("hotGameIcons") ? dataJson.optJSONObject("hotGameIcons") : null;
        if (hotGameIconsJson != null) {
            ApiResponse newGamePublishResponse = new ApiResponse(hotGameIconsJson.toString());
            if (newGamePublishResponse.isSuccess()) {
                hasResult = true;
                bundle.putString("hotGameIconsData", newGamePublishResponse.getData().toString());
                if (newGamePublishResponse.getPage() != null) {
                    bundle.putString("hotGameIconsPage", newGamePublishResponse.getPage().toString());
                }
            }
        }

        // 全部请求失败
        if (!hasResult) {
            // Reached only when neither alias yielded data, e.g. both absent or both with a failed
            // status.
            throw new DataException();
        }

        return bundle;
    }


    // AdTextPicData
    public ArrayList getHotGamePics(HomePagePanelModel model){
        // Returns null rather than an empty list when the key is missing or any step throws, so
        // callers must check for null.
        ArrayList finalList = null;
        try {
            JSONObject dataJson = new JSONObject(model.data);
            // getJSONObject throws where parseResponse uses optJSONObject; the catch turns that
            // into a null result.
            JSONObject headlinesPicsJson = dataJson.has("hotGamePics") ? dataJson.getJSONObject("hotGamePics") : null;
            if (headlinesPicsJson != null) {
                ApiResponse apiResponse = new ApiResponse(headlinesPicsJson.toString());
                // The nested status is not checked here; the data field is parsed as it stands.
                finalList = AdTextPicData.fromJson(JsonUtils.parseJSONObject(apiResponse.getData().toString()));
            }
        }catch (Exception e){
            Logger.error(e);
        }
        return finalList;
    }

    // AdGameData
    public ArrayList getHotGameIcons(HomePagePanelModel model){
        // Same flow as getHotGamePics, but reads hotGameIcons and parses with
        // AdGameData.parseAdGames.
        ArrayList finalList = null;
        try {
            JSONObject dataJson = new JSONObject(model.data);
            JSONObject headlinesPicsJson = dataJson.has("hotGameIcons") ? dataJson.getJSONObject("hotGameIcons") : null;
            if (headlinesPicsJson != null) {
                ApiResponse apiResponse = new ApiResponse(headlinesPicsJson.toString());

                finalList = AdGameData.parseAdGames(JsonUtils.parseJSONObject(apiResponse.getData().toString()));
            }
        }catch (Exception e){
            Logger.error(e);
        }
        return finalList;
    }

}
