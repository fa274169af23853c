/*
 * Callback that receives the updateFreq value of a parsed server response.
 */
package cn.lanvitor.biz.account.core.request;

public interface StatusCallback {
	void onStatus(int event);
}
