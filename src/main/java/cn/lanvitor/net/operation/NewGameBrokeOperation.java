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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New game tip-offs, a single article list call (not batched). The list goes under
 * "newGameBrokeData" and its page under "newGameBrokePage".
 */
public class NewGameBrokeOperation implements f {

	@Override
	public Bundle a(Context context, Request request) throws a, c {
		String requestUrl = RequestHelper.buildUrl(request.f());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.c(true);
		cacheDataOperation.d(true);

		ApiRequest apiRequest = RequestHelper.getClient(context);
		try {
			// Same data and page size as the "newGameBroke" entry of the home page batch.
			JSONObject dataJsonObj = new JSONObject();
			dataJsonObj.put("type", 1);
			dataJsonObj.put("hasExtern", 1);
			apiRequest.setData(dataJsonObj);
			apiRequest.setPage(1, 3, "");
		} catch (JSONException e) {
			Logger.error(e);
		}
		cacheDataOperation.b(apiRequest.toString());
		return parseResponse(cacheDataOperation.a().b);
	}

	private Bundle parseResponse(String data) throws c {
		ApiResponse apiResponse = new ApiResponse(data);
		if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
			throw new c();
		}
		Bundle bundle = new Bundle();
		bundle.putString("newGameBrokeData", apiResponse.getData().toString());
		if (apiResponse.getPage() != null) {
			bundle.putString("newGameBrokePage", apiResponse.getPage().toString());
		}
		return bundle;
	}
}
