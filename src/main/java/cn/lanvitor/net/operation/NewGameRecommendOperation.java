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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New game recommendations: one batched op.ad.adm.getGameList entry, aliased "newGameRecommendIcons".
 */
public class NewGameRecommendOperation implements f {

	private static final String[] KEYS = {"newGameRecommendIcons"};

	@Override
	public Bundle a(Context context, Request request) throws a, c {
		String requestUrl = RequestHelper.buildUrl(request.f());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.c(true);
		cacheDataOperation.d(true);

		ApiRequest apiRequest = RequestHelper.getClient(context);
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject dataJsonObj = new JSONObject();
			dataJsonObj.put("type", 102);
			dataJsonObj.put("hasAdm", true);
			jsonArray.put(RequestHelper.buildRequestJson("newGameRecommendIcons", "op.ad.adm.getGameList", dataJsonObj,
					RequestHelper.buildPageParams(1, 4, "")));
			apiRequest.setDataArray(jsonArray);
		} catch (Exception e) {
			Logger.error(e);
		}
		cacheDataOperation.b(apiRequest.toString());
		return parseResponse(cacheDataOperation.a().b);
	}

	/**
	 * Each successful entry goes under "<key>Data", with its page under "<key>Page". Throws c when
	 * no entry succeeded.
	 */
	private Bundle parseResponse(String data) throws c {
		Bundle bundle = new Bundle();
		ApiResponse apiResponse = new ApiResponse(data);
		if (!apiResponse.isSuccess() || !(apiResponse.getData() instanceof JSONObject)) {
			throw new c();
		}
		JSONObject dataJson = (JSONObject) apiResponse.getData();
		boolean hasResult = false;
		for (String key : KEYS) {
			JSONObject entry = dataJson.optJSONObject(key);
			if (entry == null) {
				continue;
			}
			ApiResponse entryResponse = new ApiResponse(entry.toString());
			if (entryResponse.isSuccess() && entryResponse.getData() != null) {
				hasResult = true;
				bundle.putString(key + "Data", entryResponse.getData().toString());
				if (entryResponse.getPage() != null) {
					bundle.putString(key + "Page", entryResponse.getPage().toString());
				}
			}
		}
		if (!hasResult) {
			throw new c();
		}
		return bundle;
	}
}
