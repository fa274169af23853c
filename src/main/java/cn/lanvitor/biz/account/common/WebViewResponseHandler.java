package cn.lanvitor.biz.account.common;

import android.webkit.WebView;

import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

/**
 * Login result for a page script: keeps the web view and the script callback id to answer to.
 */
public abstract class WebViewResponseHandler extends BaseResponseHandler {
	private final WebView webView;
	private final String callbackId;

	public WebViewResponseHandler(WebView webView, String callbackId, PromptParams service) {
		super(service);
		this.webView = webView;
		this.callbackId = callbackId;
	}

	@Override
	public void onResponse(boolean success, String message, JSONObject data) {
		handleWebResponse(webView, callbackId, success, message, data);
	}

	public abstract void handleWebResponse(WebView view, String callbackId, boolean success, String message,
			JSONObject data);
}
