/*
 * Reads typed values from a JSONObject, returning the caller's default when the object is null,
 * the key is absent or the value cannot be converted.
 */
package cn.lanvitor.biz.account.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * 读取字符串字段，字段不存在、读取失败或值为"null"时返回默认值
	 */
	public static String optString(JSONObject json, String key, String defaultvalue) {
		if (json != null && json.has(key)) {
			try {
				String v = json.getString(key);
				// equalsIgnoreCase means "NULL" and "Null" also yield the default.
				if (!v.equalsIgnoreCase("null")) {
					//服务器返回"null"这样的字符串视为空，返回默认值
					return v;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultvalue;
	}

	public static int optInt(JSONObject json, String key, int defaultvalue) {
		if (json != null && json.has(key)) {
			try {
				// getInt also accepts numeric strings, so "5" gives 5, while "abc" throws and
				// yields the default.
				return json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultvalue;
	}
	
	public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultvalue){
		if(json != null && json.has(key)){
			try {
				return json.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultvalue;
	}
}
