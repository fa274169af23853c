package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONObject;

/**
 * account.ucidHistoryByDevice: no fields (the device is in the client info).
 */
public class UcidHistoryRequest implements JsonSerializable {
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		return json;
	}
}
