/*
 * Fetches one category ranking together with server info in a single batched call, and offers
 * helpers that turn a stored panel's keyed sub-responses into objects. execute copies the category
 * and rank tags from the request, remembers the rank tag in a field, queues the rank list and
 * server-info calls, and sends them through a cache-backed connection. parseRankResult then reads
 * that field back, so it relies on execute having run first on the same instance. The three
 * getters each parse a HomePagePanelModel's data string, pick one keyed sub-response, and return
 * null on any failure.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdEvent;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.ServerTime;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexCategoryRankOperation implements Operation {

	/**
	 * Set on every execute call and read by parseRankResult, so it holds the tag of the most
	 * recent request on this instance.
	 */
	private String rankTag; // "xyqdb" "wyrb"..

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String url = RequestHelper.buildUrl(request.getPath());

		CacheDataOperation cache = new CacheDataOperation(context, url, request);
		cache.setGzipEnabled(true);
		cache.setFollowRedirects(true);

		ApiRequest client = RequestHelper.getClient(context);

		JSONArray apis = new JSONArray();
		try {
			JSONObject typeObj;

			typeObj = new JSONObject();
			typeObj.put("cateTag", request.getString("cateTag"));
			rankTag = request.getString("rankTag");
			typeObj.put("rankTag", rankTag);

			// needSwitch is forwarded only when the request has it, with whatever value was stored
			// there.
			if (request.contains("needSwitch")) {
				typeObj.put("needSwitch", request.get("needSwitch"));
			}
			apis.put(RequestHelper.buildRequestJson("rankData",
					"game.categoryRank.getGameList", typeObj, RequestHelper.buildPageParams(1,
							5, "")));
			apis.put(RequestHelper.buildRequestJson("serverInfo",
					"client.basic.getServerInfo", null, null));

			client.setDataArray(apis);
		} catch (Exception e) {
			Logger.error(e);
		}

		cache.setPostText(client.toString());
		Logger.debug("IndexCategoryRankOperation>>>> body:" + client, new Object[0]);
		cn.lanvitor.lib.datadroid.d.ConnectionResult resp = cache.execute();

		return parseRankResult(resp.body);
	}

	/**
	 * The rank tag goes in first, even before the success check. A failed rank sub-response throws
	 * DataException, but a failed or missing server-info entry only leaves "currTime" out, and a
	 * missing rank entry throws nothing and just leaves "rankData" out.
	 */
	private Bundle parseRankResult(String body) throws DataException {
		Bundle bundle = new Bundle();

		ApiResponse rsp = new ApiResponse(body);

		bundle.putString("rankTag", rankTag);

		if (rsp.isSuccess()) {
			ApiResponse homePanelRsp;
			JSONObject datas = (JSONObject) rsp.getData();
			JSONObject models = JsonUtils.getJSONObject(datas, "rankData");
			if (null != models) {
				homePanelRsp = new ApiResponse(models.toString());
				if (homePanelRsp.isSuccess()) {
					bundle.putString("rankData", homePanelRsp.getData().toString());
				} else {
					throw new DataException();
				}
			}
			models = JsonUtils.getJSONObject(datas, "serverInfo");
			if (null != models) {
				homePanelRsp = new ApiResponse(models.toString());
				if (homePanelRsp.isSuccess()) {
					bundle.putString("currTime", JsonUtils.getString((JSONObject) homePanelRsp.getData(), "currTime"));
				}
			}
			Logger.debug("IndexCategoryRankOperation>>>> data:" + datas,
					new Object[0]);
		} else {
			throw new DataException();
		}

		return bundle;
	}

	/**
	 * Reads the sub-response stored under key in a panel's data and parses its data as an array
	 * (or the "list" array of an object).
	 * Returns null when the key is absent or anything fails to parse.
	 */
	public ArrayList getAdGameList(HomePagePanelModel panel, String key) {
		ArrayList gameList = null;
		try {
			JSONObject dataObj = new JSONObject(panel.data);
			JSONObject dailyObj = null;
			if (dataObj.has(key)) {
				dailyObj = dataObj.getJSONObject(key);
			}

			if (dailyObj != null) {
				ApiResponse dailyRecommendRsp = new ApiResponse(
						dailyObj.toString());
				String text = dailyRecommendRsp.getData().toString();
				// object payloads carry the entries under "list", as in getGameList
				if (text.trim().startsWith("{")) {
					// Without a "list" entry, String.valueOf turns the null array into the text
					// "null" rather than throwing.
					text = String.valueOf(new JSONObject(text).optJSONArray("list"));
				}
				JSONArray tmp = JsonUtils.parseJSONArray(text);
				gameList = AdGameData.parseGames(tmp);

			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return gameList;
	}

	/**
	 * Like getAdGameList, but the entries become AdEvent objects and a null data is checked before
	 * use.
	 */
	public ArrayList getGameList(HomePagePanelModel panel, String key) {
		ArrayList gameList = null;
		try {
			JSONObject dataObj = new JSONObject(panel.data);
			JSONObject dailyObj = null;
			if (dataObj.has(key)) {
				dailyObj = dataObj.getJSONObject(key);
			}

			if (dailyObj != null) {
				ApiResponse dailyRecommendRsp = new ApiResponse(
						dailyObj.toString());
				// A null data leaves the result null rather than an empty list.
				if (dailyRecommendRsp.getData() != null) {
					JSONArray tmp;
					// object payloads carry the entries under "list"
					if(dailyRecommendRsp.getData().toString().trim().startsWith("{")){
						// If the object has no "list", optJSONArray gives null, the toString call
						// throws, and the catch below makes the method return null.
						tmp = JsonUtils.parseJSONArray(new JSONObject(dailyRecommendRsp.getData().toString()).optJSONArray("list").toString());
					}else{
						tmp = JsonUtils.parseJSONArray(dailyRecommendRsp.getData().toString());
					}
					gameList = AdEvent.fromJsonArray(tmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e);
		}
		
		return gameList;
	}

	public ServerTime getGameDetail(HomePagePanelModel panel, String key) {
		ServerTime time = null;
		try {
			JSONObject dataObj = new JSONObject(panel.data);
			JSONObject dailyObj = null;
			if (dataObj.has(key)) {
				dailyObj = dataObj.getJSONObject(key);
			}
			
			if (dailyObj != null) {
				ApiResponse dailyRecommendRsp = new ApiResponse(
						dailyObj.toString());
				// Concatenating with "" turns the data, object or null, into its text, so
				// ServerTime.parse always receives a string; a missing key returns null without
				// parsing.
				time = ServerTime.parse("" + dailyRecommendRsp.getData());
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return time;
	}
}
