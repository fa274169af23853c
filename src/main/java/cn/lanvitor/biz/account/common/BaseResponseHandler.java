package cn.lanvitor.biz.account.common;

import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

/**
 * Receives the result of a login started by another feature (AccountComponent.login). The prompt
 * parameters decide which login page is opened.
 */
public abstract class BaseResponseHandler {
	private final PromptParams service;

	public BaseResponseHandler(PromptParams service) {
		this.service = service;
	}

	public PromptParams getService() {
		return service;
	}

	public abstract void onResponse(boolean success, String message, JSONObject data);
}
