package cn.lanvitor.biz.pullup;

import android.content.SharedPreferences;

import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Pull-up codes a browser page hands the client, as the hfp parameter of the local server or as
 * the name of a ninegame_&lt;code&gt;.apk marker file:
 * "g&lt;v&gt;b&lt;pageType, 2 digits&gt;m&lt;action, 2 digits&gt;&lt;gameId&gt;[_&lt;page&gt;]&lt;hash, 4 chars&gt;".
 * pageType 12 game detail, 13 article, 14 gift; action 11 view, 12 follow, 13 download, 14 get,
 * 15 subscribe; page is the URL-encoded query of extra page parameters. The hash is kept, not
 * checked.
 */
public class HfpHandler {
	private static final Pattern CODE = Pattern.compile(
			"^g(\\d)b(\\d{2})m(\\d{2})([a-zA-Z0-9_%=\u4e00-\u9fa5]{0,201})([a-zA-Z0-9]{4})$");
	private static final Pattern PAYLOAD = Pattern.compile("^(\\d+)(?:_(.*))?$");

	/** The parsed code, or null when it is not a pull-up code. */
	static HfpInfo parse(String code) {
		if (code == null) {
			return null;
		}
		Matcher m = CODE.matcher(code);
		if (!m.matches()) {
			return null;
		}
		Matcher p = PAYLOAD.matcher(m.group(4));
		if (!p.matches()) {
			return null;
		}
		HfpInfo info = new HfpInfo();
		try {
			info.pageType = Integer.parseInt(m.group(2));
			info.action = Integer.parseInt(m.group(3));
			info.gameId = Integer.parseInt(p.group(1));
			info.page = p.group(2) == null ? "" : URLDecoder.decode(p.group(2), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		info.hash = m.group(5);
		if (info.pageType < 12 || info.pageType > 14 || info.action < 11 || info.action > 15) {
			return null;
		}
		return info;
	}

	public static boolean canHandle(String code) {
		return parse(code) != null;
	}

	/** Opens what the code asks for; source is 0 for a marker file, 1 for the local server. */
	public static SocketServer.Response handle(String code, int source) {
		HfpInfo info = parse(code);
		boolean success = false;
		if (info != null && info.gameId > 0) {
			Logger.info("%s hfp %s", "PullUp#", info.toString() + " " + info.describe());
			open(info, source);
			success = true;
		}
		JSONObject result = NineGameClientJSBridge.genCallbackJsonForSocketService(success,
				success ? null : "传入的hfp无效", null);
		SocketServer.Response response = new SocketServer.Response(result.toString());
		response.addHeader("Access-Control-Allow-Origin", "*");
		return response;
	}

	private static void open(HfpInfo info, int source) {
		if (info.pageType == 12 && info.action == 13) {
			// Download from a game page: marked for the pull-up download toast, then opened and
			// started like a quick download.
			SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
			String token = PullUpManager.gameIdToken(info.gameId);
			String gameIds = prefs.getString("pref_key_from_pullup_download", "");
			if (!gameIds.contains(token)) {
				prefs.edit().putString("pref_key_from_pullup_download", token + gameIds).commit();
			}
			PullUpInfo pullUp = new PullUpInfo();
			pullUp.type = 1;
			pullUp.gameId = info.gameId;
			pullUp.sourceType = source;
			PullUpManager.getInstance().reportAndStart(pullUp);
			return;
		}
		JSONObject params = new JSONObject();
		JSONObject extra = AppUtils.parseQueryParams(info.page, false);
		for (Iterator i = extra.keys(); i.hasNext();) {
			String key = (String) i.next();
			JsonUtils.put(params, key, extra.opt(key));
		}
		JsonUtils.put(params, "gameId", Integer.valueOf(info.gameId));
		JsonUtils.put(params, "action", actionName(info.action));
		JsonUtils.put(params, "from", "portal");
		JsonUtils.put(params, "a2", String.valueOf(source));
		String pageType = info.pageType == 12 ? "game_detail" : info.pageType == 13 ? "game_article" : "gift";
		PageRouter.openPageByType(pageType, params);
	}

	private static String actionName(int action) {
		switch (action) {
		case 12:
			return "follow";
		case 13:
			return "download";
		case 14:
			return "get";
		case 15:
			return "subscribe";
		default:
			return "view";
		}
	}
}
