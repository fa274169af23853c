/*
 * Carries mobile, SMS code and optional captcha token for an SMS login, and builds the JSON body
 * with toJson. Nothing here checks that the mobile or code is present. Unset fields are simply
 * absent from the result.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.smsCodeLogin: mobile, smsCode, token (captcha, optional).
 * Strings left null are not sent.
 */
public class SmsCodeLoginRequest implements JsonSerializable {
	private String mobile;
	private String smsCode;
	private String token;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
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
			if (mobile != null) {
				json.put("mobile", mobile);
			}
			if (smsCode != null) {
				json.put("smsCode", smsCode);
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
