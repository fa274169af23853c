/*
 * Holds one stored login session: the account, its password forms, the game it was used with,
 * ticket and token, timing and status fields. It is a plain bean whose only logic is equality,
 * which matches sessions by account alone, so two records for one account compare equal whatever
 * their other fields hold.
 */
package cn.lanvitor.biz.account.core.model;

/**
 * 会话信息详情
 */
public class SessionDetail {

	private String account;
	/**
	 * Saved password ready to send (RSA text, or the "noPwd" marker on writes): column p2.
	 */
	private String p2;
	/**
	 * Column password (older storage of the same secret).
	 */
	private String password;
	/**
	 * p2 holds a plain password kept M9-encrypted (is_random_password), decrypted on reads.
	 */
	private boolean randomPassword;
	/**
	 * decryptedPassword, ticket and token have no default and stay null until set.
	 */
	private String decryptedPassword;
	private int gameId;
	/**
	 * gameName, remark and status start as empty, empty and A, and category as 0, so these text
	 * fields are never null unless set so.
	 */
	private String gameName = "";
	private String ticket;
	private String token;
	/**
	 * lastLoginTime stays 0 and autoLogin false until set.
	 */
	private long lastLoginTime;
	private boolean autoLogin;
	private int category = 0;
	private String remark = "";
	private String status = "A";

	public SessionDetail() {

	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	public String getDecryptedPassword() {
		return decryptedPassword;
	}

	public void setDecryptedPassword(String decryptedPassword) {
		this.decryptedPassword = decryptedPassword;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setCategory(int category){
		this.category = category;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o instanceof SessionDetail) {
			SessionDetail otherInfo = (SessionDetail) o;
			// Despite the variable name, this is the other session's account.
			String otherPhone = otherInfo.getAccount();
			// The receiver's account must be non-null or this throws NullPointerException; a null
			// or non-SessionDetail argument gives false.
			isEquals = account.equals(otherPhone);
		}
		return isEquals;
	}
}
