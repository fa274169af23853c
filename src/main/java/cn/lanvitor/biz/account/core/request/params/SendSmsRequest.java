/*
 * Carries the mobile number and optional captcha for an SMS-code send, and builds the JSON body
 * with toJson. If neither field is set, an empty object is returned.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.sendSmsCode: mobile, captcha (optional).
 * Strings left null are not sent.
 */
public class SendSmsRequest implements JsonSerializable {
	private String mobile;
	private String captcha;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (mobile != null) {
				json.put("mobile", mobile);
			}
			if (captcha != null) {
				json.put("captcha", captcha);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
