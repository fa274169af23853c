/*
 * Registers the user for a gift activity on behalf of a web page. start takes callbackId, sceneId
 * and an optional userInput from the params, seeds a result object with sceneId and sends a
 * register-activity request. Only responses of type 3901 reach handleResult, which parses the
 * response string, lets the JS bridge build the reply and announces a gift change. It then answers
 * the page with either the built reply or a generic failure callback. State set in start is read
 * back in handleResult, so one instance serves one call.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGiftRequest implements RequestListener {
	private BrowserTab tab;
	private boolean success;
	private String errorMessage;
	private String callbackId;
	private JSONObject params;
	private JSONObject result;

	public RegisterGiftRequest(BrowserTab tab) {
		this.tab = tab;

	}

	/**
	 * Any JSONException here is caught and logged. In that case no request goes out and the page
	 * receives a failure callback.
	 */
	public void start(JSONObject params) {
		try {
			result = new JSONObject();
			this.params = params;
			// Taken before giftInfo so that an error reply still has its target.
			if (params.has("callbackId"))
				callbackId = params.getString("callbackId");

			JSONObject giftInfo = params.getJSONObject("giftInfo");

			result.put("sceneId", giftInfo.getString("sceneId"));

			// ucId holds the sceneId value and is the first argument of the request.
			String ucId = giftInfo.getString("sceneId");
			String userInput = "";
			// An absent userInput is sent as an empty string.
			if (giftInfo.has("userInput"))
				userInput = giftInfo.getString("userInput");
			String deviceid = AppUtils.getImei(NineGameClientApplication.getInstance().getApplicationContext());
			deviceid = deviceid == null ? "" : deviceid;
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.registerActivity(ucId, userInput, deviceid), this);
		} catch (JSONException e) {
			success = false;
			errorMessage = e.getMessage();

			Logger.error(e);
			NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMessage, result);
		}

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		switch (request.getRequestType()) {
		case 3901:
			handleResult(resultData, HttpURLConnection.HTTP_OK);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		switch (request.getRequestType()) {
		case 3901:
			handleResult(resultData, responseCode);
			break;
		}
	}

	private void handleResult(Bundle resultData, int responseCode) {

		JSONObject callbackJson = null;
		try {
			// A missing bundle or an empty "data" string counts as a network failure.
			if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
				JSONObject data = new JSONObject(resultData.getString("data"));
				if (data != null)
					callbackJson = NineGameClientJSBridge.handleRegisterGiftResult(result, params, data);
			} else {
				success = false;
				errorMessage = "网络连接失败,请确认后重试";
			}
			// Runs with a null argument too when no reply was built.
			NineGameClientJSBridge.notifyGiftChange(callbackJson);
		} catch (Exception e) {
			success = false;
			errorMessage = e.getMessage();
			Logger.error(e);
		}

		// The bridge's reply, when present, replaces the generic success and error callback.
		if (callbackJson != null) {
			JSBridgeRouter.callbackWithJson(tab, callbackId, callbackJson);
		} else {
			NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMessage, result);
		}

	}

}
