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
 * Open-server list: the same two batched entries the home page batch (10005) uses for this panel.
 */
public class OpenServerInfoOperation implements Operation {

	private static final String[] KEYS = {"openServerInfo", "openServerServerInfo"};

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String requestUrl = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.setGzipEnabled(true);
		cacheDataOperation.setFollowRedirects(true);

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
		cacheDataOperation.setPostText(apiRequest.toString());
		return RequestHelper.parseBatch(cacheDataOperation.execute().body, KEYS);
	}
}
