/*
 * Sends one request carrying an integer "type" and turns the reply into a Bundle holding a
 * parcelable AdTextPicData list under "list". execute points a CacheDataOperation, with gzip and
 * redirect following on, at the URL built from the request path, posts the ApiRequest text and
 * passes the raw reply to parseResponse. parseActivityPanel is not on the network path: it reads a
 * stored JSON string whose "activityPanel" entry is itself a wrapped response with its own status.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityPanelOperation implements Operation {

	/**
	 * Sends a single lookup whose type is taken from request.getInt("type"). A JSONException while
	 * building it is logged, and the request goes out without that data.
	 */
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		// 请求地址
		String requestUrl = RequestHelper.buildUrl(request.getPath());
		CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
		cacheDataOperation.setGzipEnabled(true);
		cacheDataOperation.setFollowRedirects(true);

		// 请求参数
		ApiRequest apiRequest = RequestHelper.getClient(context);
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("type", request.getInt("type"));

			apiRequest.setData(dataJson);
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
		// A failed overall status is rejected before the payload is touched, so the caller gets
		// DataException rather than an empty Bundle.
		if (!apiResponse.isSuccess()) {
			throw new DataException();
		}

		JSONObject dataJson = (JSONObject) apiResponse.getData();
		try {
			// Presence is tested on "adms", yet fromJson receives the whole payload object;
			// without "adms" the Bundle comes back empty and no error is raised.
			if (dataJson.has("adms")) {
				ArrayList<AdTextPicData> array = AdTextPicData.fromJson(dataJson);
				bundle.putParcelableArrayList("list", array);
			}
		} catch (Exception e) {
			Logger.error(e);
			// A parsing failure is logged and then surfaced as DataException, so a half-built list
			// is never returned.
			throw new DataException();
		}

		return bundle;
	}

	public ArrayList parseActivityPanel(String data) {
		// Starting from an empty list gives callers a non-null result when the key is missing, the
		// nested status fails or parsing throws.
		ArrayList array = new ArrayList();
		try {
			JSONObject dataJson = new JSONObject(data);
			JSONObject activityPanel = dataJson.has("activityPanel") ? dataJson.getJSONObject("activityPanel") : null;
			if (activityPanel != null) {
				ApiResponse apiResponse = new ApiResponse(activityPanel.toString());
				if (apiResponse.isSuccess()) {
					JSONObject json = new JSONObject(apiResponse.getData().toString());
					array = AdTextPicData.fromJson(json);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return array;
	}
}
