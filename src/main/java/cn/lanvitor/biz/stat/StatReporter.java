package cn.lanvitor.biz.stat;

import android.text.TextUtils;

import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds stat objects {"action","a1","a2","a3"[,"admId","adpId"]} that travel with downloads
 * ("statInfo" of a download request) and page URLs, and sends stat lines through
 * StatisticsManager. An ad stat line carries admId and adpId as two more fields.
 */
public class StatReporter {

	private static String str(String s) {
		return s == null ? "" : s;
	}

	public static JSONObject buildStatJson(String action, String a1, String a2, String a3) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("action", str(action));
			stat.put("a1", str(a1));
			stat.put("a2", str(a2));
			stat.put("a3", str(a3));
		} catch (JSONException e) {
			Logger.error(e);
		}
		return stat;
	}

	public static JSONObject buildStatJson(String action, String a1, String a2, String a3, String admId,
			String adpId) {
		JSONObject stat = buildStatJson(action, a1, a2, a3);
		try {
			stat.put("admId", str(admId));
			stat.put("adpId", str(adpId));
		} catch (JSONException e) {
			Logger.error(e);
		}
		return stat;
	}

	/** The non-null items as a JSONArray. */
	public static JSONArray toJsonArray(Object[] items) {
		JSONArray array = new JSONArray();
		if (items != null) {
			for (Object item : items) {
				if (item != null) {
					array.put(item);
				}
			}
		}
		return array;
	}

	/** Attaches stats to a download request as its "statInfo" array. */
	public static void setStatInfo(JSONObject request, Object stat) {
		if (request == null || stat == null) {
			return;
		}
		try {
			request.put("statInfo", stat instanceof JSONArray ? stat : toJsonArray(new Object[] { stat }));
		} catch (JSONException e) {
			Logger.error(e);
		}
	}

	/** The game id of a download request / game JSON ({"gameInfo":{"base"|"key":{"gameId"}}}). */
	private static String gameIdOf(JSONObject json) {
		if (json == null) {
			return "";
		}
		JSONObject game = json.optJSONObject("gameInfo");
		if (game == null) {
			game = json;
		}
		JSONObject part = game.optJSONObject("base");
		if (part == null || !part.has("gameId")) {
			part = game.optJSONObject("key");
		}
		if (part != null && part.has("gameId")) {
			return part.optString("gameId");
		}
		return game.optString("gameId");
	}

	/**
	 * A copy of the "statInfo" of json; without one, a download stat ("btn_down") for the json's
	 * game.
	 */
	public static Object buildDefaultStat(JSONObject json) {
		Object stat = json != null ? json.opt("statInfo") : null;
		try {
			if (stat instanceof JSONArray) {
				return new JSONArray(stat.toString());
			} else if (stat instanceof JSONObject) {
				return new JSONObject(stat.toString());
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
		return buildStatJson("btn_down", "", gameIdOf(json), "");
	}

	/** The stat objects carried by json: its "statInfo" (object or array), else json itself. */
	private static List statsOf(JSONObject json) {
		List stats = new ArrayList();
		Object stat = json.opt("statInfo");
		if (stat instanceof JSONArray) {
			JSONArray array = (JSONArray) stat;
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					stats.add(item);
				}
			}
		} else if (stat instanceof JSONObject) {
			stats.add(stat);
		} else {
			stats.add(json);
		}
		return stats;
	}

	private static boolean isAdStat(JSONObject stat) {
		return !TextUtils.isEmpty(stat.optString("adpId")) || !TextUtils.isEmpty(stat.optString("admId"));
	}

	private static void send(String action, String a1, String a2, String a3, String admId, String adpId) {
		if (TextUtils.isEmpty(action)) {
			return;
		}
		StringBuilder line = new StringBuilder();
		line.append(action).append('`').append(str(a1)).append('`').append(str(a2)).append('`').append(str(a3));
		if (admId != null || adpId != null) {
			line.append('`').append(str(admId)).append('`').append(str(adpId));
		}
		StatisticsManager.getInstance().addStat(line.toString());
	}

	/**
	 * Sends action`a1`a2`a3. With json, the stats it carries are sent, each part given here
	 * replacing the stat's own; a2 defaults to the json's game id.
	 */
	public static void sendStatWithObject(JSONObject json, String action, String a1, String a2, String a3) {
		sendStatWithPositions(json, action, a1, a2, a3, null);
	}

	/** As sendStatWithObject, with the list position of the clicked item as a fifth field. */
	public static void sendStatWithPositions(JSONObject json, String action, String a1, String a2, String a3,
			String position) {
		if (json == null) {
			if (position == null) {
				send(action, a1, a2, a3, null, null);
			} else {
				StatisticsManager.getInstance().addStat(str(action) + '`' + str(a1) + '`' + str(a2) + '`' + str(a3)
						+ '`' + position);
			}
			return;
		}
		String gameId = gameIdOf(json);
		for (Object item : statsOf(json)) {
			JSONObject stat = (JSONObject) item;
			String act = action != null ? action : stat.optString("action");
			String p2 = a2 != null ? a2 : (stat.has("a2") ? stat.optString("a2") : gameId);
			if (TextUtils.isEmpty(p2)) {
				p2 = gameId;
			}
			String p3 = a3 != null ? a3 : stat.optString("a3");
			if (position != null) {
				p3 = p3 + '`' + position;
			}
			if (isAdStat(stat)) {
				send(act, a1 != null ? a1 : stat.optString("a1"), p2, p3, stat.optString("admId"), stat.optString("adpId"));
			} else {
				send(act, a1 != null ? a1 : stat.optString("a1"), p2, p3, null, null);
			}
		}
	}

	/** Sends an ad stat action`a1`a2`a3`admId`adpId, or the stats json carries. */
	public static void sendFullStat(JSONObject json, String action, String a1, String a2, String a3, String admId,
			String adpId) {
		if (json != null) {
			sendStatWithObject(json, action, a1, a2, a3);
		} else {
			send(action, a1, a2, a3, str(admId), str(adpId));
		}
	}

	/**
	 * Reports a started download from its request's "statInfo": plain stats under action, ad stats
	 * under adAction.
	 */
	public static void reportAction(JSONObject request, String action, String adAction) {
		if (request == null) {
			return;
		}
		String gameId = gameIdOf(request);
		Object stat = request.opt("statInfo");
		if (stat == null) {
			send(action, "", gameId, "", null, null);
			return;
		}
		for (Object item : statsOf(request)) {
			JSONObject s = (JSONObject) item;
			String a2 = TextUtils.isEmpty(s.optString("a2")) ? gameId : s.optString("a2");
			if (isAdStat(s)) {
				send(adAction, s.optString("a1"), a2, s.optString("a3"), s.optString("admId"), s.optString("adpId"));
			} else {
				send(action, s.optString("a1"), a2, s.optString("a3"), null, null);
			}
		}
	}

	public static void sendStat(StatInfo info) {
		if (info == null) {
			return;
		}
		if (!TextUtils.isEmpty(info.adpId)) {
			send(info.action, info.a1, info.a2, info.a3, str(info.adPosition), info.adpId);
		} else {
			send(info.action, info.a1, info.a2, info.a3, null, null);
		}
	}

	/** Reports a share click with the share's own stat. */
	public static void sendStat(ShareParams params) {
		if (params != null) {
			sendStat(params.getTarget());
		}
	}

	/**
	 * Adds the source of a click to a page URL (a1, a2 and, for an ad, ada1/admId/adpId), so the
	 * opened page reports it; parameters the URL already has are kept.
	 */
	public static String buildAdStatUrl(String url, String a1, String a2, AdStatData stat) {
		if (url == null) {
			return null;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("a1", str(a1));
			params.put("a2", str(a2));
			if (stat != null && stat.adpId > 0) {
				params.put("ada1", str(a1));
				params.put("admId", String.valueOf(stat.admId));
				params.put("adpId", String.valueOf(stat.adpId));
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
		return AppUtils.appendParams(params, url, true, false);
	}
}
