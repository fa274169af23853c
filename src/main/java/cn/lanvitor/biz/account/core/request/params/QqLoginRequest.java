/*
 * Carries the two strings of a QQ login and builds the JSON body with toJson. With both fields
 * null, the result is an empty object.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.qqLogin: accessToken, ticket.
 * Strings left null are not sent.
 */
public class QqLoginRequest implements JsonSerializable {
	private String accessToken;
	private String ticket;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (accessToken != null) {
				json.put("accessToken", accessToken);
			}
			if (ticket != null) {
				json.put("ticket", ticket);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
