/*
 * Callback with a single completion notice and no result.
 */
package cn.lanvitor.biz.account.common;

public interface SimpleCallback {
	void onDone();
}
