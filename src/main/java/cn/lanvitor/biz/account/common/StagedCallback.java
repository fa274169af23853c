/*
 * Callback with a start notice and separate success and failure notices.
 */
package cn.lanvitor.biz.account.common;

public interface StagedCallback {
	void onStart();

	void onSuccess();

	void onFailure();
}
