/*
 * Claims a gift for a web page. start reads the callback id and sceneId from the page's params,
 * copies sceneId into a result object and sends a get-activity request with the device id, using
 * this object as listener. The network layer calls back with request type 4101, and handleResult
 * parses the response, lets the JS bridge build the reply, announces the gift change and answers
 * the page. The fields filled in start are read back in handleResult, so each instance serves one
 * call.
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

public class GetGiftRequest implements RequestListener {
	private BrowserTab tab;
	private boolean success;
	private String errorMessage;
	private String callbackId;
	private JSONObject params;
	private JSONObject result;

	public GetGiftRequest(BrowserTab tab) {
		this.tab = tab;

	}

	/**
	 * If giftInfo or its sceneId is missing, JSONException is caught and logged. No request is
	 * sent and the page gets a failed callback. Without "callbackId", callbackId stays null.
	 */
	public void start(JSONObject params) {
		try {
			result = new JSONObject();
			this.params = params;
			// Read before giftInfo so that a failure callback can still reach the page.
			if (params.has("callbackId"))
				callbackId = params.getString("callbackId");

			JSONObject giftInfo = params.getJSONObject("giftInfo");

			// Put into result first so that the failure reply also carries the sceneId.
			result.put("sceneId", giftInfo.getString("sceneId"));

			String sceneId = giftInfo.getString("sceneId");
			String deviceid = AppUtils.getImei(NineGameClientApplication.getInstance().getApplicationContext());
			deviceid = deviceid == null ? "" : deviceid;
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.getActivity(sceneId, deviceid), this);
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
		// Other request types are ignored.
		case 4101:
			handleResult(resultData, HttpURLConnection.HTTP_OK);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		switch (request.getRequestType()) {
		case 4101:
			handleResult(resultData, responseCode);
			break;
		}
	}

	private void handleResult(Bundle resultData, int responseCode) {

		JSONObject callbackJson = null;

		try {
			// A missing bundle or an empty "data" string fails with a fixed network-error message.
			if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
				JSONObject data = new JSONObject(resultData.getString("data"));
				if (data != null)
					callbackJson = NineGameClientJSBridge.handleGetGiftResult(result, params, data);
			} else {
				success = false;
				errorMessage = "网络连接失败,请确认后重试";
			}

			// Called even when callbackJson is null.
			NineGameClientJSBridge.notifyGiftChange(callbackJson);
		} catch (Exception e) {
			success = false;
			errorMessage = e.getMessage();

			Logger.error(e);
		}

		// A reply built by the bridge wins. Otherwise the page gets the success flag, the error
		// message and result.
		if (callbackJson != null) {

			Logger.debug("%s callbackJS: %s", "Gift#", callbackJson);
			JSBridgeRouter.callbackWithJson(tab, callbackId, callbackJson);
		} else {
			Logger.debug("%s callbackJS: %s", "Gift#", result);
			NineGameClientJSBridge.callbackJS(tab, callbackId, success, errorMessage, result);
		}
	}

}
