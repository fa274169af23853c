/*
 * Fetches one batched query under the alias "focusMapImages" (op.ad.adm.getTextPicList, type 100,
 * page arguments 1 and 4) and returns its nested data, plus its page when present, as JSON strings
 * in a Bundle. execute builds the batch array and posts it through a gzip-enabled
 * CacheDataOperation. parseResponse checks the outer status first and then the alias's own status,
 * and fails with DataException if either fails.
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
 * 焦点图请求
 */
public class FocusMapImagesOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		// 请求地址
		String requestUrl = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.setGzipEnabled(true);
		cacheDataOperation.setFollowRedirects(true);

		// 请求参数
		ApiRequest apiRequest = RequestHelper.getClient(context);
		// JSON 数据数组，支持批量查询
		JSONArray jsonArray = new JSONArray();
		// If building the entry throws, the error is only logged and the body is sent without the
		// data array.
		try {
			JSONObject dataJsonObj = new JSONObject();
			dataJsonObj.put("type", 100);
			jsonArray.put(RequestHelper.buildRequestJson("focusMapImages", "op.ad.adm.getTextPicList",
					dataJsonObj, RequestHelper.buildPageParams(1, 4, "")));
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

		// The outer payload is cast straight to JSONObject, so it must be the object keyed by
		// alias.
		JSONObject dataJson = (JSONObject) apiResponse.getData();
		try {
			boolean hasResult = false;

			JSONObject focusMapImagesJson = dataJson.has("focusMapImages") ? dataJson.getJSONObject("focusMapImages") : null;
			if (focusMapImagesJson != null) {
				ApiResponse focusMapImagesResponse = new ApiResponse(focusMapImagesJson.toString());
				if (focusMapImagesResponse.isSuccess()) {
					hasResult = true;
					// The data goes out as a JSON string rather than a parsed model, so the
					// receiver does the parsing.
					bundle.putString("focusMapImagesData", focusMapImagesResponse.getData().toString());
					// The page entry is optional; a reply without it yields only
					// focusMapImagesData.
					if (focusMapImagesResponse.getPage() != null) {
						bundle.putString("focusMapImagesPage", focusMapImagesResponse.getPage().toString());
					}
				}
			}

			// 请求失败
			if (!hasResult) {
				// Thrown when the sub-response is missing or not successful. A JSONException, such
				// as a sub-response that is not an object, is logged and fails the request too.
				throw new DataException();
			}
		} catch (JSONException e) {
			Logger.error(e);
			throw new DataException();
		}

		return bundle;
	}
}
