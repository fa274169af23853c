/*
 * Loads every home-page panel in one batched call. execute queues keyed sub-requests, one or more
 * per panel, into a single data array on the client request, sends it through a cache-backed
 * connection and passes the body to parseHomePagePanels. That method regroups the keyed results
 * into an ordered list of HomePagePanelModel objects, each carrying a position, a view type and a
 * JSON string holding only its own keys. A key written in execute must match the key read back in
 * parseHomePagePanels exactly, or that panel's entry is left out without any error.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.page.PrefKeys;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageOperation implements Operation {

	/**
	 * Any exception, whether from building JSON, the connection or the parse including
	 * DataException, is logged and an empty Bundle is returned instead of being thrown.
	 */
	@Override
	public Bundle execute(Context context, Request request) {
		String url = RequestHelper.buildUrl(request.getPath());

		CacheDataOperation cache = new CacheDataOperation(context, url, request);
		cache.setFollowRedirects(true);
		cache.setGzipEnabled(true);

		ApiRequest client = RequestHelper.getClient(context);

		JSONArray apis = new JSONArray();

		try {
			JSONObject typeObj;
			JSONObject pageParams;
			typeObj = new JSONObject();
			// The navigation call sends its type as the string "1", while the other type values
			// here are numbers.
			typeObj.put("type", "1");
			apis.put(RequestHelper.buildRequestJson("navPanel",
					"layout.navigation.getNavigationInfo", typeObj, null));

			typeObj = new JSONObject();
			typeObj.put("type", 100);

			// An activity id of 0, the default when none is stored in the preferences, leaves
			// activityId out of the request.
			int activityId = NineGameClientApplication.getInstance().getPrefs()
					.getInt(PrefKeys.activityIdKey, 0);

			if (activityId != 0) {
				typeObj.put("activityId", activityId);
			}

			apis.put(RequestHelper.buildRequestJson("activityPanel",
					"op.ad.adm.getActivityAd", typeObj, null));

			// 头条新闻
			typeObj = new JSONObject();
			typeObj.put("type", 101);
			// Paired sub-requests such as the picture and word headlines share a remote method and
			// differ in type and in the second page argument, here 1 against 3.
			pageParams = RequestHelper.buildPageParams(1, 1, "");
			apis.put(RequestHelper.buildRequestJson("headlinesPics",
					"op.ad.adm.getTextPicList", typeObj, pageParams));

			typeObj = new JSONObject();
			typeObj.put("type", 102);
			pageParams = RequestHelper.buildPageParams(1, 3, "");
			apis.put(RequestHelper.buildRequestJson("headlinesWords",
					"op.ad.adm.getTextPicList", typeObj, pageParams));
			// 每日推荐
			typeObj = new JSONObject();
			typeObj.put("type", 100);
			typeObj.put("hasAdm", true);
			pageParams = RequestHelper.buildPageParams(1, 1, "");
			apis.put(RequestHelper.buildRequestJson("dailyRecommendIcons",
					"op.ad.adm.getGameList", typeObj, pageParams));

			typeObj = new JSONObject();
			typeObj.put("type", 400);
			typeObj.put("hasAdm", true);
			pageParams = RequestHelper.buildPageParams(1, 3, "");
			apis.put(RequestHelper.buildRequestJson("dailyRecommendWords",
					"op.ad.adm.getGameList", typeObj, pageParams));

			// 热门游戏
			typeObj = new JSONObject();
			typeObj.put("type", 103);
			pageParams = RequestHelper.buildPageParams(1, 4, "");
			apis.put(RequestHelper.buildRequestJson("hotGamePics",
					"op.ad.adm.getTextPicList", typeObj, pageParams));
			typeObj = new JSONObject();
			typeObj.put("type", 101);
			typeObj.put("hasAdm", true);
			pageParams = RequestHelper.buildPageParams(1, 4, "");
			apis.put(RequestHelper.buildRequestJson("hotGameIcons",
					"op.ad.adm.getGameList", typeObj, pageParams));

			// 新游焦点
			typeObj = new JSONObject();
			typeObj.put("type", 1);
			typeObj.put("hasExtern", 1);
			pageParams = RequestHelper.buildPageParams(1, 3, "");
			// The new-game focus call uses its own remote method and sends hasExtern as the number
			// 1 rather than a boolean.
			apis.put(RequestHelper.buildRequestJson("newGameBroke",
					"article.collection.getNewsList", typeObj, pageParams));

			// 新游排行
			typeObj = new JSONObject();
			typeObj.put("rankTag", "xyrb");
			typeObj.put("needSwitch", true);
			pageParams = RequestHelper.buildPageParams(1, 5, "");
			// Each rank panel sends its rank list and a separate server-info call under its own
			// key, so its panel receives both results.
			apis.put(RequestHelper.buildRequestJson("newGameRankData",
					"game.categoryRank.getGameList", typeObj, pageParams));
			apis.put(RequestHelper.buildRequestJson("newGameRankServerInfo",
					"client.basic.getServerInfo", null, null));

			// 新游期待
			typeObj = new JSONObject();
			typeObj.put("rankTag", "xyqdb");
			typeObj.put("needSwitch", true);
			pageParams = RequestHelper.buildPageParams(1, 5, "");
			apis.put(RequestHelper.buildRequestJson("newGameExpectData",
					"game.categoryRank.getGameList", typeObj, pageParams));
			apis.put(RequestHelper.buildRequestJson("newGameExpectServerInfo",
					"client.basic.getServerInfo", null, null));

			// 网游排行
			typeObj = new JSONObject();
			typeObj.put("rankTag", "wyrb");
			typeObj.put("needSwitch", true);
			pageParams = RequestHelper.buildPageParams(1, 5, "");
			apis.put(RequestHelper.buildRequestJson("netGameRankData",
					"game.categoryRank.getGameList", typeObj, pageParams));
			// This key is spelled "netameRankServerInfo" and is read back under the same spelling
			// in parseHomePagePanels.
			apis.put(RequestHelper.buildRequestJson("netameRankServerInfo",
					"client.basic.getServerInfo", null, null));

			// 开测轮播
			typeObj = new JSONObject();
			typeObj.put("type", 100);
			pageParams = RequestHelper.buildPageParams(1, 1, "");
			// The open-test panel gathers three results: pictures, icons and a server-info call.
			apis.put(RequestHelper.buildRequestJson("openTestPics",
					"op.ad.adm.getEventGameList", typeObj, pageParams));
			typeObj = new JSONObject();
			typeObj.put("type", 101);
			pageParams = RequestHelper.buildPageParams(1, 4, "");
			apis.put(RequestHelper.buildRequestJson("openTestIcons",
					"op.ad.adm.getEventGameList", typeObj, pageParams));
			apis.put(RequestHelper.buildRequestJson("openTestServerInfo",
					"client.basic.getServerInfo", null, null));

			// 开服一览
			typeObj = new JSONObject();
			typeObj.put("type", 102);
			pageParams = RequestHelper.buildPageParams(1, 4, "");
			apis.put(RequestHelper.buildRequestJson("openServerInfo",
					"op.ad.adm.getEventGameList", typeObj, pageParams));
			apis.put(RequestHelper.buildRequestJson("openServerServerInfo",
					"client.basic.getServerInfo", null, null));


			// The array is set on the client and the request text taken only after all
			// sub-requests are queued, so a failure midway sends nothing.
			client.setDataArray(apis);
			cache.setPostText(client.toString());
			cn.lanvitor.lib.datadroid.d.ConnectionResult resp = cache.execute();

			return parseHomePagePanels(resp.body);
		} catch (Exception e) {
			Logger.error(e);
		}

		Bundle bundle = new Bundle();
		return bundle;
	}

	/**
	 * The top-level response must succeed, otherwise DataException; its data is cast to a
	 * JSONObject keyed by the sub-request names. Sub-responses are copied whole, success flag
	 * included, so each panel's reader decides what a failed entry means.
	 */
	private Bundle parseHomePagePanels(String body) throws DataException, JSONException {
		Bundle bundle = new Bundle();

		ApiResponse rsp = new ApiResponse(body);
		if (rsp.isSuccess()) {
			ArrayList<HomePagePanelModel> panels = new ArrayList<HomePagePanelModel>();
			JSONObject datas = (JSONObject) rsp.getData();

			JSONObject dataObj = null;
			// 意图栏
			HomePagePanelModel panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_SEARCH.ordinal();
			panel.viewType = PanelType.PANEL_SEARCH.ordinal();
			panels.add(panel);

			// 导航栏
			panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_NAVIGATION.ordinal();
			panel.viewType = PanelType.PANEL_NAVIGATION.ordinal();

			dataObj = new JSONObject();
			// optJSONObject returns null for a missing key, and putting null removes the key, so
			// an absent result simply leaves that key out of the panel's JSON.
			dataObj.put("navPanel", datas.optJSONObject("navPanel"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 活动
			panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_ACTIVITY.ordinal();
			panel.viewType = PanelType.PANEL_ACTIVITY.ordinal();
			dataObj = new JSONObject();
			dataObj.put("activityPanel", datas.optJSONObject("activityPanel"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 头条
			panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_HEAD_LINE.ordinal();
			panel.viewType = PanelType.PANEL_HEAD_LINE.ordinal();
			dataObj = new JSONObject();
			// Example: with no "headlinesWords" result the headline panel data becomes
			// {"headlinesPics":{...}} alone.
			dataObj.put("headlinesPics", datas.optJSONObject("headlinesPics"));
			dataObj.put("headlinesWords",
					datas.optJSONObject("headlinesWords"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 每日推荐
			panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_DAILY_RECOMMEND.ordinal();
			panel.viewType = PanelType.PANEL_DAILY_RECOMMEND.ordinal();
			dataObj = new JSONObject();
			dataObj.put("dailyRecommendIcons",
					datas.optJSONObject("dailyRecommendIcons"));
			dataObj.put("dailyRecommendWords",
					datas.optJSONObject("dailyRecommendWords"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 热门游戏
			panel = new HomePagePanelModel();
			panel.position = PanelType.PANEL_HOT_GAME.ordinal();
			panel.viewType = PanelType.PANEL_HOT_GAME.ordinal();
			dataObj = new JSONObject();
			dataObj.put("hotGamePics", datas.optJSONObject("hotGamePics"));
			dataObj.put("hotGameIcons", datas.optJSONObject("hotGameIcons"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 新游焦点
			panel = new HomePagePanelModel();
			// The first six panels take position and view type from the same PanelType ordinal;
			// from here on, positions are the fixed numbers 5 to 10 while view types still come
			// from PanelType.
			panel.position = 5;
			panel.viewType = PanelType.PANEL_NEW_GAME_BROKE.ordinal();
			dataObj = new JSONObject();
			dataObj.put("newGameBroke", datas.optJSONObject("newGameBroke"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 新游排行
			panel = new HomePagePanelModel();
			panel.position = 6;
			panel.viewType = PanelType.PANEL_NEW_GAME_RANK.ordinal();
			dataObj = new JSONObject();
			dataObj.put("newGameRankData",
					datas.optJSONObject("newGameRankData"));
			dataObj.put("newGameRankServerInfo",
					datas.optJSONObject("newGameRankServerInfo"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 新游期待
			panel = new HomePagePanelModel();
			panel.position = 7;
			panel.viewType = PanelType.PANEL_NEW_GAME_EXPECT.ordinal();
			dataObj = new JSONObject();
			dataObj.put("newGameExpectData",
					datas.optJSONObject("newGameExpectData"));
			dataObj.put("newGameExpectServerInfo",
					datas.optJSONObject("newGameExpectServerInfo"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 网游排行
			panel = new HomePagePanelModel();
			panel.position = 8;
			panel.viewType = PanelType.PANEL_NET_GAME_RANK.ordinal();
			dataObj = new JSONObject();
			dataObj.put("netGameRankData",
					datas.optJSONObject("netGameRankData"));
			dataObj.put("netameRankServerInfo",
					datas.optJSONObject("netameRankServerInfo"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 开测轮播
			panel = new HomePagePanelModel();
			panel.position = 9;
			panel.viewType = PanelType.PANEL_OPEN_TEST.ordinal();
			dataObj = new JSONObject();
			dataObj.put("openTestIcons", datas.optJSONObject("openTestIcons"));
			dataObj.put("openTestPics", datas.optJSONObject("openTestPics"));
			dataObj.put("openTestServerInfo",
					datas.optJSONObject("openTestServerInfo"));
			panel.data = dataObj.toString();
			panels.add(panel);

			// 开服一览
			panel = new HomePagePanelModel();
			panel.position = 10;
			panel.viewType = PanelType.PANEL_OPEN_SERVER.ordinal();
			dataObj = new JSONObject();
			dataObj.put("openServerInfo", datas.optJSONObject("openServerInfo"));
			dataObj.put("openServerServerInfo",
					datas.optJSONObject("openServerServerInfo"));
			panel.data = dataObj.toString();
			panels.add(panel);

			
            // The whole list is stored under "homePageData" in the order added above: search,
            // navigation, activity, headlines, daily recommend, hot games, then the six
            // fixed-position panels.
            bundle.putParcelableArrayList("homePageData", panels);
		} else {
			throw new DataException();
		}

		return bundle;
	}

}
