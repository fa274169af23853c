/*
 * Fetches two daily-recommend lists in one batched call and unpacks them into a Bundle of JSON
 * strings. execute builds two keyed sub-requests, sets them as the data array of the client
 * request, sends its text through a cache-backed connection, and hands the reply body to
 * parseDailyRecommend. Each keyed entry in the reply is itself a full response with its own
 * success flag, data and page. getDailyRecommendIcons is a separate helper that turns such a keyed
 * entry into game objects.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecommendOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String url = RequestHelper.buildUrl(request.getPath());

		CacheDataOperation cache = new CacheDataOperation(context, url, request);
		cache.setGzipEnabled(true);
		cache.setFollowRedirects(true);

		ApiRequest client = RequestHelper.getClient(context);

		JSONArray apis = new JSONArray();

		// A failure while building the JSON is only logged; the request text is still sent with
		// whatever the client holds at that point.
		try {
			JSONObject typeObj;
			JSONObject pageParams;
			// 每日推荐
			typeObj = new JSONObject();
			typeObj.put("type", 100);
			typeObj.put("hasAdm", true);
			// Both sub-requests call the same remote method and differ only in their type value
			// and the second page argument, 1 here and 3 for the word list.
			pageParams = RequestHelper.buildPageParams(1, 1, "");
			apis.put(RequestHelper.buildRequestJson("dailyRecommendIcons",
					"op.ad.adm.getGameList", typeObj, pageParams));

			typeObj = new JSONObject();
			typeObj.put("type", 400);
			typeObj.put("hasAdm", true);
			pageParams = RequestHelper.buildPageParams(1, 3, "");
			apis.put(RequestHelper.buildRequestJson("dailyRecommendWords",
					"op.ad.adm.getGameList", typeObj, pageParams));

			client.setDataArray(apis);
		} catch (Exception e) {
			Logger.error(e);
		}

		cache.setPostText(client.toString());
		cn.lanvitor.lib.datadroid.d.ConnectionResult resp = cache.execute();

		return parseDailyRecommend(resp.body);
	}

	private Bundle parseDailyRecommend(String body) throws DataException {
		Bundle bundle = new Bundle();

		ApiResponse rsp = new ApiResponse(body);
		ApiResponse panelRsp;
		if (rsp.isSuccess()) {
			JSONObject datas = (JSONObject) rsp.getData();
			JSONObject models;
			// Set when at least one of the two sub-responses succeeds, so the call fails as a
			// whole only if both are absent or unsuccessful. Example: icons missing and words
			// successful gives a bundle with only the two word keys and no exception.
			boolean ok = false;
			try {
				models = null;
				if (datas.has("dailyRecommendIcons")) {
					models = datas.getJSONObject("dailyRecommendIcons");
				}

				if (models != null) {
					panelRsp = new ApiResponse(models.toString());
					if (panelRsp.isSuccess()) {
						// Data and page are stored as JSON text under the key plus "Data" or
						// "Page"; the page entry is added only when the sub-response has one.
						bundle.putString("dailyRecommendIconsData", panelRsp.getData()
								.toString());
						if (panelRsp.getPage() != null) {
							bundle.putString("dailyRecommendIconsPage", panelRsp.getPage()
									.toString());
						}
						ok = true;
					}
				}

				models = null;
				if (datas.has("dailyRecommendWords")) {
					models = datas.getJSONObject("dailyRecommendWords");
				}

				if (models != null) {
					panelRsp = new ApiResponse(models.toString());
					if (panelRsp.isSuccess()) {
						bundle.putString("dailyRecommendWordsData", panelRsp.getData()
								.toString());
						if (panelRsp.getPage() != null) {
							bundle.putString("dailyRecommendWordsPage", panelRsp.getPage()
									.toString());
						}
						ok = true;

					}
				}

				if (!ok) {
					throw new DataException();
				}
			} catch (JSONException e) {
				Logger.error(e);
			}

		} else {
			throw new DataException();
		}

		return bundle;
	}

	public ArrayList getDailyRecommendIcons(String dailyRecommedIconsJson) {
		ArrayList gameList = new ArrayList();
		try {
			// Expects an object holding a "dailyRecommendIcons" sub-response; on a missing key, a
			// failed sub-response or any parse error the list stays empty, never null.
			JSONObject dataObj = new JSONObject(dailyRecommedIconsJson);
			JSONObject dailyObj = null;
			if (dataObj.has("dailyRecommendIcons")) {
				dailyObj = dataObj.getJSONObject("dailyRecommendIcons");
			}

			if (dailyObj != null) {
				ApiResponse dailyRecommendRsp = new ApiResponse(
						dailyObj.toString());
				if (dailyRecommendRsp.isSuccess()) {
					gameList = AdGameData.parseAdGames(new JSONObject(
							dailyRecommendRsp.getData().toString()));
				}

			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return gameList;
	}
}
