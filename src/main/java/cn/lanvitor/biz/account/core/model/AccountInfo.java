/*
 * Holds one saved account's login data and converts it to ContentValues for a database row.
 * Equality depends on the account string alone.
 */
package cn.lanvitor.biz.account.core.model;

import android.content.ContentValues;

/**
 * 账号信息
 */
public class AccountInfo {

	private String account;
	/**
	 * New instances default to category 0, type 0, an empty remark and status A.
	 */
	private int category = 0;
	private String ticket ;
	private long lastLoginTime;
	private int type = 0;
	private String remark = "";
	private String status = "A";

	public AccountInfo() {

	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}


	public void setType(int type) {
		this.type = type;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public void setCategory(int category){
		this.category = category;
	}


	/**
	 * 生成数据库 ContentValues
	 */
	public ContentValues toContentValues() {
		// Five columns are written: account, category, ticket, last_login_time and status; type
		// and remark are left out, and a null ticket is stored as a null value.
		ContentValues cv = new ContentValues();
		cv.put("account", account);
		cv.put("category", category);
		cv.put("ticket", ticket);
		cv.put("last_login_time", lastLoginTime);
		cv.put("status", status);
		return cv;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o instanceof AccountInfo) {
			AccountInfo otherInfo = (AccountInfo) o;
			// The receiver's account must be non-null because it is dereferenced; an argument that
			// is null or not an AccountInfo gives false.
			isEquals = account.equals(otherInfo.getAccount());
		}
		return isEquals;
	}
}
