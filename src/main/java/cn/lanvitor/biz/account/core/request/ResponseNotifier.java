/*
 * Runnable that hands a response's updateFreq to a StatusCallback, so SdkResponse can notify on
 * its own thread.
 */
package cn.lanvitor.biz.account.core.request;

class ResponseNotifier implements Runnable {

	final SdkResponse response;
	final StatusCallback callback;
			
	ResponseNotifier(SdkResponse response, StatusCallback callback) {
		this.response = response;
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.onStatus(response.updateFreq);
	}

}
