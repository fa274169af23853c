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
		return RequestHelper.parseBatch(cacheDataOperation.a().b, KEYS);
	}
}
