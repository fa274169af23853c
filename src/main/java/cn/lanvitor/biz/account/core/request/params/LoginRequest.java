/*
 * Holds the fields of a password login and builds the JSON body with toJson. Set the fields first.
 * The password must already be encrypted, because nothing here encrypts it. The optional token is
 * added last, only when present.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.login: account, password (RSA text), loginFlow (1 UI/auto, 2 background), encryptType, token (captcha, optional).
 * Strings left null are not sent.
 */
public class LoginRequest implements JsonSerializable {
	private String account;
	private String password;
	private int loginFlow;
	private int encryptType;
	private String token;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLoginFlow() {
		return loginFlow;
	}

	public void setLoginFlow(int loginFlow) {
		this.loginFlow = loginFlow;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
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
			if (password != null) {
				json.put("password", password);
			}
			// Both ints are always written; left unset they go out as 0, which is neither of the
			// loginFlow values 1 and 2.
			json.put("loginFlow", loginFlow);
			json.put("encryptType", encryptType);
			if (token != null) {
				json.put("token", token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
