package cn.lanvitor.biz.account.common;

/**
 * Account engine states. The ordinal crosses the process boundary (IPC 60001), so the order is fixed.
 */
public enum AccountState {
	UNINITED, INITING, INITED, UNLOGINED, LOGINING, LOGINED, UPDATE_NICKNAME
}
