/*
 * Callback receiving an action and its data, both untyped objects.
 */
package cn.lanvitor.biz.account.common;

public interface ResultListener {
	void onResult(Object action, Object data);
}
