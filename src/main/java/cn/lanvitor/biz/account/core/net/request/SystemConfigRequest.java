/*
 * Request bean whose JSON body holds only initFlag, which stays false unless setInitFlag(true) is
 * called.
 */
package cn.lanvitor.biz.account.core.net.request;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * config.systemConfig: initFlag (debug build).
 */
public class SystemConfigRequest implements JsonSerializable {
	private boolean initFlag;

	public boolean isInitFlag() {
		return initFlag;
	}

	public void setInitFlag(boolean initFlag) {
		this.initFlag = initFlag;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("initFlag", initFlag);
		} catch (JSONException e) {
			// A put error is only printed, and an empty object is returned.
			e.printStackTrace();
		}
		return json;
	}
}
