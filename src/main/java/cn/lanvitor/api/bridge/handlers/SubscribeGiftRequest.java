/*
 * Subscribes the device to a gift activity for a web page. start records the callback id, seeds a
 * result with the sceneId and sends a subscribe-activity request with this object as listener.
 * Responses of type 4001, whether successful or not, go to handleResult. That method parses the
 * response, has the JS bridge build a reply from result, the original params and the server data,
 * announces a gift change and answers the page.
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

public class SubscribeGiftRequest implements RequestListener {
	private BrowserTab tab;
	private boolean success;
	private String errorMessage;
	private String callbackId;
	private JSONObject params;
	private JSONObject result;

	public SubscribeGiftRequest(BrowserTab tab) {
		this.tab = tab;
	}

	/**
	 * Missing giftInfo or sceneId is caught and logged. No request is sent and the page gets a
	 * failed callback.
	 */
	public void start(JSONObject params) {
		try {
			result = new JSONObject();
			this.params = params;
			// Kept ahead of giftInfo parsing so the catch block can still call back.
			if (params.has("callbackId"))
				callbackId = params.getString("callbackId");

			JSONObject giftInfo = params.getJSONObject("giftInfo");

			// Seeding result here means even failed replies name the sceneId.
			result.put("sceneId", giftInfo.getString("sceneId"));

			String sceneId = giftInfo.getString("sceneId");
			String deviceid = AppUtils.getImei(NineGameClientApplication.getInstance().getApplicationContext());
			deviceid = deviceid == null ? "" : deviceid;
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.subscribeActivity(sceneId, deviceid), this);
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
		case 4001:
			handleResult(resultData, HttpURLConnection.HTTP_OK);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		switch (request.getRequestType()) {
		// Failed requests take the same path as finished ones, so a response body sent with an
		// error is still parsed.
		case 4001:
			handleResult(resultData, responseCode);
			break;
		}
	}

	private void handleResult(Bundle resultData, int responseCode) {

		JSONObject callbackJson = null;
		try {
			// A missing bundle or an empty "data" string gives a fixed network-error message and
			// no parsing.
			if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
				JSONObject data = new JSONObject(resultData.getString("data"));
				if (data != null)
					callbackJson = NineGameClientJSBridge.handleSubscriResult(result, params, data);
			} else {
				success = false;
				errorMessage = "网络连接失败,请确认后重试";
			}

			// Reached with a null reply as well when the response was empty.
			NineGameClientJSBridge.notifyGiftChange(callbackJson);
		} catch (Exception e) {
			success = false;
			errorMessage = e.getMessage();
			Logger.error(e);

		}

		// A reply from the bridge replaces the generic callback built from success, errorMessage
		// and result.
		if (callbackJson != null) {
			JSBridgeRouter.callbackWithJson(tab, callbackId, callbackJson);
			Logger.debug("%s SubscribeGiftRequest callbackJS: %s", "Gift#", resultData);
		} else {
			NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMessage, result);
			Logger.debug("%s SubscribeGiftRequest callbackJS: %s", "Gift#", result);
		}

	}

}
