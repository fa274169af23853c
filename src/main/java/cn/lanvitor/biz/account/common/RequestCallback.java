package cn.lanvitor.biz.account.common;

/**
 * Callback of an account request: onStart before the work, onResult with the outcome, onFinish last.
 */
public interface RequestCallback {
	void onStart();

	void onResult(Object result, Object extra);

	void onFinish();
}
