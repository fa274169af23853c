/*
 * Fetches the new-game expectation list in one batched query under the alias "newGameExpectWords"
 * (op.ad.adm.getGameList, type 103, hasAdm true, page arguments 1 and 5). execute builds the batch
 * array and posts it through a gzip-enabled CacheDataOperation. parseResponse checks the outer
 * status and then the alias's own status, and returns the nested data and optional page as JSON
 * strings.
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

public class NewGameExpectOperation implements Operation {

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
		// If building the entry throws, the error is only logged and the request still goes out
		// without the data array.
		try {
			JSONObject dataJsonObj = new JSONObject();
			dataJsonObj.put("type", 103);
			dataJsonObj.put("hasAdm", true);
			jsonArray.put(RequestHelper.buildRequestJson("newGameExpectWords", "op.ad.adm.getGameList", dataJsonObj,
					RequestHelper.buildPageParams(1, 5, "")));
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

			// 新游期待
			JSONObject newGameExpectWords = dataJson.has("newGameExpectWords") ? dataJson.getJSONObject("newGameExpectWords") : null;
			if (newGameExpectWords != null) {
				ApiResponse newGameExpectWordsResponse = new ApiResponse(newGameExpectWords.toString());
				if (newGameExpectWordsResponse.isSuccess()) {
					hasResult = true;
					// The data is stored as a JSON string and left for the receiver to parse.
					bundle.putString("newGameExpectWordsData", newGameExpectWordsResponse.getData().toString());
					// The page is optional; a reply without it sets only newGameExpectWordsData.
					if (newGameExpectWordsResponse.getPage() != null) {
						bundle.putString("newGameExpectWordsPage", newGameExpectWordsResponse.getPage().toString());
					}
				}
			}

			// 请求失败
			if (!hasResult) {
				// Thrown when the entry is missing or its own status fails. A JSONException, such
				// as an entry that is not an object, is logged and fails the request too.
				throw new DataException();
			}
		} catch (JSONException e) {
			Logger.error(e);
			throw new DataException();
		}

		return bundle;
	}
}
