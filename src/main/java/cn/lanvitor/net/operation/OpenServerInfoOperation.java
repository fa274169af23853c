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
 * Open-server list: the same two batched entries the home page batch (10005) uses for this panel.
 */
public class OpenServerInfoOperation implements f {

	private static final String[] KEYS = {"openServerInfo", "openServerServerInfo"};

	@Override
	public Bundle a(Context context, Request request) throws a, c {
		String requestUrl = RequestHelper.buildUrl(request.f());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.c(true);
		cacheDataOperation.d(true);

		ApiRequest apiRequest = RequestHelper.getClient(context);
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject infoObj = new JSONObject();
			infoObj.put("type", 102);
			jsonArray.put(RequestHelper.buildRequestJson("openServerInfo", "op.ad.adm.getEventGameList", infoObj,
					RequestHelper.buildPageParams(1, 4, "")));
			jsonArray.put(RequestHelper.buildRequestJson("openServerServerInfo", "client.basic.getServerInfo", null, null));
			apiRequest.setDataArray(jsonArray);
		} catch (Exception e) {
			Logger.error(e);
		}
		cacheDataOperation.b(apiRequest.toString());
		return RequestHelper.parseBatch(cacheDataOperation.a().b, KEYS);
	}
}
