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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New game recommendations: one batched op.ad.adm.getGameList entry, aliased "newGameRecommendIcons".
 */
public class NewGameRecommendOperation implements Operation {

	private static final String[] KEYS = {"newGameRecommendIcons"};

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String requestUrl = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.setGzipEnabled(true);
		cacheDataOperation.setFollowRedirects(true);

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
		cacheDataOperation.setPostText(apiRequest.toString());
		return RequestHelper.parseBatch(cacheDataOperation.execute().body, KEYS);
	}
}
