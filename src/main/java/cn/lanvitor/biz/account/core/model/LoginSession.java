package cn.lanvitor.biz.account.core.model;

/**
 * Holds what a login returns; of its fields only the phone can be read back.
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

}
