package cn.lanvitor.biz.account.core.model;

/**
 * Holds what a login returns; the phone and the nickname can be read back.
 */
public class LoginSession {

	private String nickname;
	private String phone;
	private String token;
	private long expireTime;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public String getPhone() {
		return phone;
	}
	public String getNickname() {
		return nickname;
	}

}
