/*
 * Fetches the booked-gift list from the server and stores it. Unless syncType is 1, it also merges
 * in locally stored gifts and returns them to the page as a JSON array. start reads syncType from
 * the params (0 when absent) and sends the list request, and responses of type 5301 go to
 * handleResult. There the server entries are parsed, sorted newest first and saved, and the local
 * gifts from GiftDao that the server did not return are appended after them. Each gift with a
 * gameId other than -1 becomes one JSON entry, whose packageName prefers the one from the request
 * center's installed list.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.install.GiftNotificationManager;
import cn.lanvitor.biz.gift.GameInfoParser;
import cn.lanvitor.page.PrefKeys;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.GiftDao;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGiftBookRequest implements RequestListener {
	private BrowserTab tab;
	private JSONObject params;
	public static String syncTypeKey = "syncType";
	private int syncType;

	public SyncGiftBookRequest(BrowserTab tab) {
		this.tab = tab;
	}

	public void start(JSONObject params) {
		this.params = params;
		syncType = (params != null && params.has(syncTypeKey)) ? JsonUtils.getInt(params, syncTypeKey, 0) : 0;

		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.listBooked(syncType), this);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 5301:
			if (syncType == 1) {
				// Only a finished type-1 sync sets this flag; errors leave it unchanged.
				NineGameClientApplication.getInstance().getPrefs().edit()
						.putBoolean(PrefKeys.imeiSyncBookedListMsgKey, true).commit();
			}
			handleResult(resultData, HttpURLConnection.HTTP_OK);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		switch (request.getRequestType()) {
		case 5301:
			handleResult(resultData, responseCode);
			break;
		}
	}

	private void handleResult(Bundle resultData, int responseCode) {
		JSONObject c_id = new JSONObject();
		JSONArray jResults = null;
		boolean success = false;
		String errorMessage = "";
		try {
			List<BookGiftInfo> list = new ArrayList<BookGiftInfo>();
			// A missing or empty "giftDetail" saves nothing, yet local gifts are still returned
			// for other sync types.
			if (resultData != null && !TextUtils.isEmpty(resultData.getString("giftDetail"))) {
				JSONArray typeArray = new JSONArray(resultData.getString("giftDetail"));
				for (int i = 0; i < typeArray.length(); i++) {
					JSONObject object = typeArray.getJSONObject(i);
					BookGiftInfo recommendTopicRecords = GameInfoParser.parseSubscribeDetail(object);
					if (recommendTopicRecords != null) {
						list.add(recommendTopicRecords);
						// c_id is used as a set of the returned giftId strings.
						c_id.put("" + recommendTopicRecords.giftId, "");
					}
				}

				sortByTimestamp(list);
				GiftNotificationManager.getInstance().saveGifts(list);

			}
			// The return inside try skips the callback too, so a type-1 sync never answers the
			// page.
			if (syncType == 1) {
				return;
			}
			// add the locally stored gifts that the server did not return
			GiftDao dao = DaoFactory.getDao(GiftDao.class);
			List<BookGiftInfo> gifts = dao.getAllGifts();
			for (int i = 0; i < gifts.size(); i++) {
				BookGiftInfo gift = gifts.get(i);
				// Stepping i back re-checks the element that shifted into the removed slot. For
				// example, server ids 5 and 7 with local ids 5 and 9 leave local [9], which is
				// appended unsorted after the server list.
				if (c_id.has("" + gift.giftId)) {
					gifts.remove(i);
					i--;
				}
			}

			list.addAll(gifts);

			List<InstalledGameInfo> installedList = NineGameClientApplication.getInstance().getRequestCenter()
					.getInstalledList();
			Map installGames = new HashMap();
			Iterator<InstalledGameInfo> iterator = installedList.iterator();
			while (iterator.hasNext()) {
				InstalledGameInfo installedGameInfo = iterator.next();
				installGames.put(installedGameInfo.gameId, installedGameInfo.packageName);
			}

			jResults = new JSONArray();
			Iterator<BookGiftInfo> iterator2 = list.iterator();

			while (iterator2.hasNext()) {
				BookGiftInfo gift = iterator2.next();
				if (-1 != gift.gameId) {
					JSONObject jObject = new JSONObject();
					jObject.put("gameId", gift.gameId);
					jObject.put("giftId", String.valueOf(gift.giftId));
					// An installed app's package name overrides the one stored with the gift.
					String pkgName = (String) installGames.get(gift.gameId);
					if (!TextUtils.isEmpty(pkgName)) {
						jObject.put("packageName", pkgName);
					} else {
						jObject.put("packageName", gift.packageName);
					}

					jObject.put("title", gift.title);
					jObject.put("summary", gift.summary);
					jObject.put("expired", gift.expired);
					jObject.put("iconUrl", gift.iconUrl);
					jObject.put("ucId", gift.ucId);
					jObject.put("timestamp", gift.timestamp);

					jResults.put(jObject);

				}

			}

			// Reached only if every step succeeded. After an exception, success stays false and
			// jResults is null or partly filled.
			success = true;

		} catch (Exception e) {

			errorMessage = e.getMessage();

			Logger.error(e);
		}

		// With a null tab or null params, no callback is made. A missing "callbackId" throws
		// JSONException, which is logged, and the page is not answered.
		if (tab != null && params != null) {
			try {
				String callbackId = params.getString("callbackId");
				Logger.debug("%s SyncGiftBookRequest callbackJS: %s", "Gift#", jResults);
				NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMessage, jResults);

			} catch (JSONException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Sorts in place with GiftTimeComparator, larger timestamps first, so 100, 300, 200 becomes
	 * 300, 200, 100.
	 */
	private void sortByTimestamp(List information) {
		if (information == null || information.size() <= 0)
			return;
		Collections.sort(information, new GiftTimeComparator());
	}
}
