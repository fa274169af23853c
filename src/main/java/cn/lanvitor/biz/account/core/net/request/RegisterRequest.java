/*
 * Mutable request bean filled through its setters and turned into the JSON body by toJson; the
 * password field is expected to be already encrypted when it is set.
 */
package cn.lanvitor.biz.account.core.net.request;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.register: account, email, captcha, nickname, regType, type, password (RSA text).
 * Strings left null are not sent.
 */
public class RegisterRequest implements JsonSerializable {
	private String account;
	private String email;
	private String captcha;
	private String nickname;
	private int regType;
	private int type;
	private String encryptedPassword;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRegType() {
		return regType;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null string field is left out of the JSON entirely, while an empty string is still
			// sent as an empty value.
			if (account != null) {
				json.put("account", account);
			}
			if (email != null) {
				json.put("email", email);
			}
			if (captcha != null) {
				json.put("captcha", captcha);
			}
			if (nickname != null) {
				json.put("nickname", nickname);
			}
			// regType and type are always written, as 0 if their setters were never called.
			json.put("regType", regType);
			json.put("type", type);
			if (encryptedPassword != null) {
				// The encrypted password goes out under the key "password", not under the field's
				// own name.
				json.put("password", encryptedPassword);
			}
		} catch (JSONException e) {
			// A JSONException is only printed; the object built up to that point is still
			// returned, so the caller may get a partial body.
			e.printStackTrace();
		}
		return json;
	}
}
