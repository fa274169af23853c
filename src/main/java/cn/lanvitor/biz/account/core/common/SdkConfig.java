/*
 * Keeps one process-wide JSONObject configuration that setConfig replaces.
 */
package cn.lanvitor.biz.account.core.common;

import org.json.JSONObject;

/**
 * 配置信息供 SDK 内使用
 */
public class SdkConfig {

	private static JSONObject config = null;
	public static void setConfig(JSONObject c) {
		// A null config throws NullPointerException and leaves the previous value in place.
		if (c == null){
			throw new NullPointerException("sdk client config can't be NULL");
		}
		config = c;
	}
}
