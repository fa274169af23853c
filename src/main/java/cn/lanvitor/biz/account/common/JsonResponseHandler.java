/*
 * Login response handler that passes each response unchanged to handleResponse, which subclasses
 * implement; the prompt parameters are kept by BaseResponseHandler.
 */
package cn.lanvitor.biz.account.common;

import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

public abstract class JsonResponseHandler extends BaseResponseHandler {

	public JsonResponseHandler(PromptParams service) {
		super(service);
	}

	@Override
	public void onResponse(boolean success, String message, JSONObject data) {
		handleResponse(success, message, data);
	}

	public abstract void handleResponse(boolean success, String message, JSONObject data);
}
