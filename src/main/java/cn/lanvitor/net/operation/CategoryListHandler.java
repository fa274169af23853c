/*
 * Batches two API calls into one POST and splits the reply into a Bundle. execute builds a JSON
 * array holding a category-info call and a rank tag-list call, each under a key prefixed "a@" or
 * "b@". It hands the array to the ApiRequest from RequestHelper and posts it through a
 * CacheDataOperation with gzip and redirects on. parseCategories then reads each sub-response back
 * under the same prefixed keys, so those strings must match in both methods. The call fails with
 * DataException when the outer reply is unsuccessful or neither sub-response succeeds.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListHandler implements cn.lanvitor.lib.datadroid.e.Operation {
	@Override
	public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
			cn.lanvitor.lib.datadroid.b.DataException {
		String url = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation operation = new CacheDataOperation(context, url, request);
		operation.setGzipEnabled(true);
		operation.setFollowRedirects(true);
		
		final ApiRequest apiRequest = RequestHelper.getClient(context);
        JSONArray array = new JSONArray();
        try {
        	/**
        	 * 获取分类列表
        	 */
            JSONObject categoryjsonObject = new JSONObject();
            categoryjsonObject.put("type", 5);
            categoryjsonObject.put("hasExcellent", 1);
        	
            // The "a@" key passed here is the one parseCategories looks up in the reply, so
            // renaming it on one side silently drops the category data.
            JSONObject newJsonObject = RequestHelper.buildRequestJson("a@game.category.getInfo",
            		  "game.category.getInfo", categoryjsonObject, RequestHelper.buildPageParams(1, 100, ""));
            
            array.put(newJsonObject);
            
            /**
             * 获取排行榜标签列表
             */
            JSONObject tagParameter = new JSONObject();
            JSONObject tagObject = RequestHelper.buildRequestJson("b@game.categoryRank.getTagList",
            		  "game.categoryRank.getTagList", tagParameter, RequestHelper.buildPageParams(1, 100, ""));
            
            array.put(tagObject);
            
            // A failure while building the array is only logged, and the post below still goes out
            // with whatever the ApiRequest then holds.
            apiRequest.setDataArray(array);
		} catch (Exception e) {
			Logger.error(e);
		}
        operation.setPostText(apiRequest.toString());
		cn.lanvitor.lib.datadroid.d.ConnectionResult response = operation.execute();
		
		// The response body goes straight to parseCategories, which raises DataException rather
		// than returning an empty Bundle when nothing usable came back.
		return parseCategories(response.body);
	}

	/**
	 * 从一个请求的返回结果中获取多套数据
	 */
	private Bundle parseCategories(String data) throws cn.lanvitor.lib.datadroid.b.DataException {
		Bundle bundle = new Bundle();
		
		ApiResponse apiRes = new ApiResponse(data);
		boolean isRes = false;
		
		// An unsuccessful outer envelope fails the whole call before either sub-response is read.
		if (!apiRes.isSuccess()) {
			throw new cn.lanvitor.lib.datadroid.b.DataException();
		}
		
		JSONObject apiObj = (JSONObject) apiRes.getData();
		try{
			/**
			 * 分类列表数据
			 */
			JSONObject cateObj = null;
			// A missing key leaves cateObj null and skips this block, so one absent sub-response
			// is not an error by itself.
			if (apiObj.has("a@game.category.getInfo")) {
				cateObj = apiObj.getJSONObject("a@game.category.getInfo");
			}
			if (null != cateObj) {
				// Each sub-response is wrapped in its own ApiResponse, so its own success flag
				// decides whether its data is stored; the data goes into the Bundle as a JSON
				// string.
				ApiResponse cateResponse = new ApiResponse(cateObj.toString());
				if (cateResponse.isSuccess()) {
					bundle.putString("categoryList", cateResponse.getData().toString());
					isRes = true;
				}
			}
			
			/**
			 * 排行榜标签数据
			 */
			JSONObject rankObj = null;
			if (apiObj.has("b@game.categoryRank.getTagList")) {
				rankObj = apiObj.getJSONObject("b@game.categoryRank.getTagList");
			}
			if (null != rankObj) {
				// Same handling as the category block, keyed by the "b@" name used in execute and
				// stored under "rankList".
				ApiResponse rankResponse = new ApiResponse(rankObj.toString());
				if (rankResponse.isSuccess()) {
					bundle.putString("rankList", rankResponse.getData().toString());
					isRes = true;
				}
			}
			
			// 两套数据都没有取到时才算失败
			if (isRes == false) {
				throw new cn.lanvitor.lib.datadroid.b.DataException();
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the Bundle returned then holds whatever entries
			// were put before it.
			Logger.error(e);
		}
		
		return bundle;
	}

}
