/*
 * Requests two ad lists in one batched call and keeps their raw JSON for later parsing. execute
 * posts the aliases headlinesPics (op.ad.adm.getTextPicList, type 101, page arguments 1 and 1) and
 * headlinesWords (same method, type 102, page arguments 1 and 3). parseResponse stores the data
 * and optional page of each alias whose nested status succeeds as strings, and succeeds if at
 * least one alias did. getHeadlinesPics and getHeadlinesWords take a HomePagePanelModel whose data
 * string holds the same alias keys and build AdTextPicData lists from it.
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
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadlinesOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // 请求地址
        String requestUrl = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        // 请求参数
        ApiRequest apiRequest = RequestHelper.getClient(context);
        // JSON 数据数组，一次请求头条图片和文字的数据
        JSONArray jsonArray = new JSONArray();

        // Both entries share one try, so a failure on the first skips the second and setDataArray,
        // and the body is still sent.
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("type", 101);
            jsonArray.put(RequestHelper.buildRequestJson("headlinesPics", "op.ad.adm.getTextPicList", jsonObject1,
                    RequestHelper.buildPageParams(1, 1, "")));

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("type", 102);
            jsonArray.put(RequestHelper.buildRequestJson("headlinesWords", "op.ad.adm.getTextPicList", jsonObject2,
                    RequestHelper.buildPageParams(1, 3, "")));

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
        // Partial success is accepted: if headlinesPics succeeds and headlinesWords fails its own
        // status, only the headlinesPics keys are filled and no exception is raised.
        boolean hasResult = false;

        // 头条图片
        JSONObject headlinesPicsJson = dataJson.has("headlinesPics") ? dataJson.optJSONObject("headlinesPics") : null;
        if (headlinesPicsJson != null) {
            ApiResponse focusMapImagesResponse = new ApiResponse(headlinesPicsJson.toString());
            if (focusMapImagesResponse.isSuccess()) {
                hasResult = true;
                bundle.putString("headlinesPicsData", focusMapImagesResponse.getData().toString());
                if (focusMapImagesResponse.getPage() != null) {
                    bundle.putString("headlinesPicsDataPage", focusMapImagesResponse.getPage().toString());
                }
            }
        }

        // 头条文字
        JSONObject headlinesWordsJson = dataJson.has("headlinesWords") ? dataJson.optJSONObject("headlinesWords") : null;
        if (headlinesWordsJson != null) {
            ApiResponse newGamePublishResponse = new ApiResponse(headlinesWordsJson.toString());
            if (newGamePublishResponse.isSuccess()) {
                hasResult = true;
                bundle.putString("headlinesWordsData", newGamePublishResponse.getData().toString());
                if (newGamePublishResponse.getPage() != null) {
                    bundle.putString("headlinesWordsDataPage", newGamePublishResponse.getPage().toString());
                }
            }
        }

        // 全部请求失败
        if (!hasResult) {
            // Reached only when neither alias produced data, e.g. both missing or both with a
            // failed status.
            throw new DataException();
        }

        return bundle;
    }

    // AdTextPicData
    public ArrayList getHeadlinesPics(HomePagePanelModel model){
        // Returns null, not an empty list, when the key is absent or parsing throws, so callers
        // must check for null.
        ArrayList finalList = null;
        try {
            JSONObject dataJson = new JSONObject(model.data);
            // getJSONObject throws here where parseResponse uses optJSONObject; the catch below
            // turns that into a null result.
            JSONObject headlinesPicsJson = dataJson.has("headlinesPics") ? dataJson.getJSONObject("headlinesPics") : null;
            if (headlinesPicsJson != null) {
                ApiResponse apiResponse = new ApiResponse(headlinesPicsJson.toString());
                // Unlike parseResponse, the nested status is not checked: the data field is parsed
                // whatever the alias reported.
                finalList = AdTextPicData.fromJson(JsonUtils.parseJSONObject(apiResponse.getData().toString()));

            }
        }catch (Exception e){
            Logger.error(e);
        }
        return finalList;
    }

    public ArrayList getHeadlinesWords(HomePagePanelModel model){
        ArrayList finalList = null;
        try {
            JSONObject dataJson = new JSONObject(model.data);
            // Same steps as getHeadlinesPics, applied to the headlinesWords entry.
            JSONObject headlinesPicsJson = dataJson.has("headlinesWords") ? dataJson.getJSONObject("headlinesWords") : null;
            if (headlinesPicsJson != null) {
                ApiResponse apiResponse = new ApiResponse(headlinesPicsJson.toString());
                finalList = AdTextPicData.fromJson(JsonUtils.parseJSONObject(apiResponse.getData().toString()));

            }
        }catch (Exception e){
            Logger.error(e);
        }
        return finalList;
    }
}
