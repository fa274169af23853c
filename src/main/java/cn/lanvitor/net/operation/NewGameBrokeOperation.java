/*
 * Requests the new-game tip-off list with a fixed body and page setting, unaffected by anything
 * the request carries except its path. The reply's data goes into the bundle, and its page info is
 * added when present. A failed reply, or one with no data, becomes a DataException.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New game tip-offs, a single article list call (not batched). The list goes under
 * "newGameBrokeData" and its page under "newGameBrokePage".
 */
public class NewGameBrokeOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String requestUrl = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.setGzipEnabled(true);
		cacheDataOperation.setFollowRedirects(true);

		ApiRequest apiRequest = RequestHelper.getClient(context);
		try {
			// Same data and page size as the "newGameBroke" entry of the home page batch.
			JSONObject dataJsonObj = new JSONObject();
			dataJsonObj.put("type", 1);
			dataJsonObj.put("hasExtern", 1);
			apiRequest.setData(dataJsonObj);
			// Arguments are passed as they stand; the empty string is the third one.
			apiRequest.setPage(1, 3, "");
		} catch (JSONException e) {
			Logger.error(e);
		}
		cacheDataOperation.setPostText(apiRequest.toString());
		// The body is parsed directly, with no debug log. ConnectionException is not caught and
		// reaches the caller.
		return parseResponse(cacheDataOperation.execute().body);
	}

	private Bundle parseResponse(String data) throws DataException {
		ApiResponse apiResponse = new ApiResponse(data);
		if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
			throw new DataException();
		}
		Bundle bundle = new Bundle();
		bundle.putString("newGameBrokeData", apiResponse.getData().toString());
		// Page info is optional, so callers must treat a missing "newGameBrokePage" as no page
		// data.
		if (apiResponse.getPage() != null) {
			bundle.putString("newGameBrokePage", apiResponse.getPage().toString());
		}
		return bundle;
	}
}
