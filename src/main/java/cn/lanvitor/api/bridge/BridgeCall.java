/*
 * Parses one bridge call from JSON: the class name from "clz", the method name from "method" and
 * an optional "args" object. A missing or wrong field is logged and leaves that field and every
 * later one null.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeCall {
	private String clzName;
	private String methodName;
	private JSONObject args;

	public String getClzName() {
		return clzName;
	}

	public String getMethodName() {
		return methodName;
	}

	public JSONObject getArgs() {
		return args;
	}

	public BridgeCall(JSONObject call) {
		try {
			clzName = call.get("clz").toString();
			methodName = call.get("method").toString();
			if (call.has("args")) {
				args = call.getJSONObject("args");
			}
		} catch (JSONException e) {
			Logger.warn(e);
		}
	}
	
}
