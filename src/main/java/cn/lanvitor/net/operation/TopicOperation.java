/*
 * Fetches hot topics in one batch request made of two sub-requests: a picture list and a text
 * article list. Each sub-request is built by RequestHelper.buildRequestJson with a one-item page,
 * and the whole array is posted as the data of a getClient envelope. The reply's data object holds
 * one sub-reply per id, and parseTopicResult copies the data of each successful one into the
 * Bundle.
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
 * 热点操作，包括热点图片和热点文字
 */
public class TopicOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        final CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        ApiRequest requestJson = RequestHelper.getClient(context);
        // The parser below looks sub-replies up by these ids, not by array position, so the ids
        // here must match the keys read there.
        JSONArray requestArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 105);
            JSONObject requestPic = RequestHelper.buildRequestJson("topicPic", "op.ad.adm.getTextPicList", jsonObject, RequestHelper.buildPageParams(1, 1, ""));
            requestArray.put(requestPic);

            JSONObject jsonObjectWord = new JSONObject();
            jsonObjectWord.put("fid", 8);
            jsonObjectWord.put("hasextern", 2);
            JSONObject requestWord = RequestHelper.buildRequestJson("topicWord", "article.basic.list", jsonObjectWord, RequestHelper.buildPageParams(1, 1, ""));
            requestArray.put(requestWord);
            requestJson.setDataArray(requestArray);
        } catch (Exception e) {
            Logger.log(e);
        }

        cacheDataOperation.setPostText(requestJson.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return parseTopicResult(netResponse.body);
    }

    /**
     * Either half may fail alone: the Bundle then holds only the key for the part that succeeded.
     */
    private Bundle parseTopicResult(String response) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse ar = new ApiResponse(response);
        if (!ar.isSuccess()) {
            throw new DataException();
        }

        boolean isValid = false;
        JSONObject responseJSON = (JSONObject) ar.getData();
        try {
            if (responseJSON.has("topicPic")) {
                JSONObject topicPic = responseJSON.getJSONObject("topicPic");
                ApiResponse arPic = new ApiResponse(topicPic.toString());
                if (arPic.isSuccess()) {
                    bundle.putString("BUNDLE_KEY_PIC", arPic.getData().toString());
                    isValid = true;
                }
            }
            if (responseJSON.has("topicWord")) {
                JSONObject topicWord = responseJSON.getJSONObject("topicWord");
                ApiResponse arWord = new ApiResponse(topicWord.toString());
                if (arWord.isSuccess()) {
                    bundle.putString("BUNDLE_KEY_WORD", arWord.getData().toString());
                    isValid = true;
                }
            }
            // DataException is raised only when neither sub-reply is both present and successful.
            if (!isValid) {
                throw new DataException();
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        return bundle;
    }

}
