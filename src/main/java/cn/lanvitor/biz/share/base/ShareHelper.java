/*
 * Keeps two JSON objects keyed by game id in the app preferences, one under pref_game_id_info and
 * one under pref_game_info, and starts a text share. removeGameById treats the pref_game_info
 * object as the record of known ids. Only when the id is present there does it clear the app's
 * gift and strategy click records and drop the entry. shareParams does its network and text work
 * on a background task and hands the finished text to the main thread.
 */
package cn.lanvitor.biz.share.base;

import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.share.weibo.ShareTextBuilder;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

	private static String cachedInfo = null;

	/**
	* 删除一个游戏 id 信息
	*/
	public static void removeGameIdInfo(String gameId) {
		final NineGameClientApplication app = NineGameClientApplication.getInstance();
		try {
			// A missing key reads as "{}", so removing from an empty store writes back an empty
			// object rather than failing.
			String qInfo = app.getPrefs().getString("pref_game_id_info", "{}");
			JSONObject jObject = new JSONObject(qInfo);
			jObject.remove(gameId);
			app.getPrefs().edit().putString("pref_game_id_info", jObject.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	* 获取缓存的游戏 id 信息
	*/
	public static JSONObject getGameIdInfo() {
		JSONObject obj = null;
		NineGameClientApplication app = NineGameClientApplication.getInstance();
		String value = app.getPrefs().getString("pref_game_id_info", "");
		// Returns null both when nothing is stored and when the stored text isn't valid JSON, so
		// callers must check for null.
		if (!TextUtils.isEmpty(value)) {
			try {
				obj = new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	* 移除礼包、攻略相关的点击记录
	*/
	public static void removeGameById(NineGameClientApplication app, int id) {
		String gameId = String.valueOf(id);
		// The check uses pref_game_info, not pref_game_id_info; an id absent there leaves the
		// click records untouched.
		Boolean isContainsGiftId = getGameInfo(app).has(gameId);
		if (isContainsGiftId) {
			app.removeGiftClicked(gameId);
			app.removeStrategyClicked(gameId);
			removeGameInfo(app, gameId);
		}
	}

	private static final String UPDATE_GAME_INFO_LAST_TIME = "update_game_info_last_time";

	private static final String pref_game_info = "pref_game_info";

	/**
	* 取得上次游戏信息的更新时间
	*/
	public static long getGameInfoUpdateTime(NineGameClientApplication app) {
		return app.getPrefs().getLong(UPDATE_GAME_INFO_LAST_TIME, 0);
	}

	/**
	* 取得缓存的游戏信息
	*/
	public static JSONObject getGameInfo(NineGameClientApplication app) {
		String qinfo = app.getPrefs().getString(pref_game_info, null);
		JSONObject json;
		// A missing value gives a fresh empty object, while stored text that fails to parse gives
		// null.
		if (qinfo != null) {
			try {
				json = new JSONObject(qinfo);
			} catch (Exception e) {
				Logger.debug("Pkg#getGameInfo JSONException:" + e);
				json = null;
			}
		} else {
			json = new JSONObject();
		}
		return json;
	}

	/**
	* 移除游戏 info
	*/
	public static void removeGameInfo(NineGameClientApplication app, String gameId) {
		// Reads, edits and writes back the whole object; commit writes the preference
		// synchronously.
		JSONObject info = getGameInfo(app);
		info.remove(gameId);
		saveGameInfo(app, info.toString());
	}

	/**
	* 缓存游戏信息
	*/
	public static void saveGameInfo(NineGameClientApplication app, String qInfo) {
		app.getPrefs().edit().putString(pref_game_info, qInfo).commit();
	}

	public static void shareParams(final ShareParams params) {
		if (params != null) {
			if (params.getParams() != null) {
				Logger.info("ShareParameter: %s", params.getParams().toString());
			}

			// The share URL is first swapped for its short form (request 6601), which is waited for
			// off the main thread; the share itself starts back on the main thread.
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					String shareUrl = params.getParam("shareUrl");
					if (!TextUtils.isEmpty(shareUrl)) {
						params.putParam("shareUrl", new ShareTextBuilder().requestShortUrl(shareUrl, 3000));
					}
					// buildText also stores the joined text in params under "text", after the
					// shortened URL was put in place.
					String text = ShareTextBuilder.buildText(params);
					// 特例处理：固定名称转为应用名称
					String str = "悦玩";
					final String shareText = (text.indexOf(str) != -1) ? text.replace(str, MainActivity.getInstance().getString(R.string.app_name)) : text;
					TaskExecutor.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppUtils.shareText(MainActivity.getInstance(), shareText);
						}
					});
				}
			});
		}

	}
}
