/*
 * Holds one node of a shared game-info JSON tree and binds it lazily. An instance built without
 * JSON keeps only its key, and its first put looks that key up through the bridge's gameInfo
 * params, creating the node if it is absent. The getters read only the current object and never
 * start that lookup.
 */
package cn.lanvitor.api.bridge.handlers;

import cn.lanvitor.lib.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BridgeParams {
	private JSONObject json;
	private String key;
	final GameInfo bridge;

	public BridgeParams(GameInfo bridge, String key) {
		this.bridge = bridge;
		this.key = key;
	}

	public BridgeParams(GameInfo bridge, JSONObject json, String key) {
		this.bridge = bridge;
		this.json = json;
		this.key = key;
	}

	public BridgeParams put(String key, Object value) {
		if (json == null) {
			// Binding happens once, so later puts write into the same object.
			json = (JSONObject) resolveValue(this.key);
		}
		JsonUtils.put(json, key, value);
		return this;
	}

	public String getString(String key, String ret) {
		return JsonUtils.getString(json, key, ret);
	}

	public String getString(String key) {
		return JsonUtils.getString(json, key, (String) null);
	}

	public long getLong(String key, long ret) {
		return JsonUtils.getLong(json, key, ret);
	}

	public boolean has(String key) {
		return JsonUtils.has(json, key);
	}

	public int getInt(String key, int ret) {
		return JsonUtils.getInt(json, key, ret);
	}

	public JSONObject getJson() {
		return json;
	}

	private JSONObject ensureJson() {
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * Gives gameInfo an object first, because every lookup below reads from it or links into it.
	 * The name "gameInfo" returns that root itself.
	 */
	private Object resolveValue(String name) {
		bridge.gameInfo.ensureJson();

		Object value;
		if ("gameInfo".equals(name)) {
			value = bridge.gameInfo.getJson();
		} else {
			BridgeParams apk = bridge.gameInfo;
			// "apk" and "data" live in the package object, which is linked into gameInfo as "pkg"
			if ("apk".equals(name) || "data".equals(name)) {
				apk = bridge.getPkgInfo();
				if (apk.getJson() == null) {
					apk.ensureJson();
					JsonUtils.put(bridge.gameInfo.getJson(), "pkg", apk.getJson());
				}
			}

			value = JsonUtils.opt(apk.getJson(), name);
			if (value == null) {
				// A missing "data" is created as an array and any other missing name as an object.
				// It is then stored so later lookups find the same node.
				value = "data".equals(name) ? new JSONArray() : new JSONObject();
				JsonUtils.put(apk.getJson(), name, value);
			}
		}

		return value;
	}
}
