/*
 * Holds the fields of a password-change call and builds the JSON body with toJson. Fill the fields
 * through the setters before calling toJson. The class does no encryption, so the password fields
 * must already hold the encrypted text.
 */
package cn.lanvitor.biz.account.core.request.params;

import cn.lanvitor.biz.account.core.common.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.changePassword: sid, oldPassword, newPassword (both RSA text), encryptType.
 * Strings left null are not sent.
 */
public class ChangePasswordRequest implements JsonSerializable {
	private String sid;
	private String oldPassword;
	private String newPassword;
	private int encryptType;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (sid != null) {
				json.put("sid", sid);
			}
			if (oldPassword != null) {
				json.put("oldPassword", oldPassword);
			}
			if (newPassword != null) {
				json.put("newPassword", newPassword);
			}
			// encryptType is an int, so it is always written, as 0 when it was never set.
			json.put("encryptType", encryptType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
