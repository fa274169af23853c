/*
 * Records one ticket an account has logged in with, along with its type and the time of that
 * login, as a mutable bean with no logic.
 */
package cn.lanvitor.biz.account.core.model;

/**
 * 保存账号登录过的 ticket
 */
public class TicketInfo {
	private String account;
	private int type;
	private String ticket;
	/**
	 * lastLoginTime defaults to 0 until set; its unit is whatever the setter's caller supplies.
	 */
	private long lastLoginTime;
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

}
