package cn.lanvitor.biz.account.core.model;

/**
 * 会话信息详情
 */
public class SessionDetail {

	private String account;
	private String phone;
	private String ticket;
	private String token;
	private long lastLoginTime;
	private boolean autoLogin;
	/**
	 * Defaults match AccountInfo: category 0, empty remark and status "A".
	 */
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
			// Despite the variable name this is the other account, so equality is by account only;
			// a null account here throws NullPointerException.
			String otherPhone = otherInfo.getAccount();
			isEquals = account.equals(otherPhone);
		}
		return isEquals;
	}
}
