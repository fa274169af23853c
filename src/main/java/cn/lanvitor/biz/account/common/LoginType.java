package cn.lanvitor.biz.account.common;

/**
 * DEFAULT_LOGIN: started by the account pages or auto login; PULL_LOGIN: started by another feature
 * that waits for the result.
 */
public enum LoginType {
	DEFAULT_LOGIN, PULL_LOGIN
}
