/*
 * Two-value outcome of an operation: success or failure.
 */
package cn.lanvitor.biz.account.common;

public enum ResultCode {
	SUCC, FAIL
}
