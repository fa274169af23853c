/*
 * Carries account, ticket and optional captcha token for a ticket login, and builds the JSON body
 * with toJson. No field is required by this class. A request with nothing set yields an empty
 * object.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.ticketLogin: account (phone), ticket, token (captcha, optional).
 * Strings left null are not sent.
 */
public class TicketLoginRequest implements JsonSerializable {
	private String account;
	private String ticket;
	private String token;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (account != null) {
				json.put("account", account);
			}
			if (ticket != null) {
				json.put("ticket", ticket);
			}
			if (token != null) {
				json.put("token", token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
