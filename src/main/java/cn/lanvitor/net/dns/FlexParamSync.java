/*
 * Checks new domain values from a flex parameter change before storing them. applyChangeJson sends
 * one request per "native_domain_*" key in changeJson and counts them in pendingCount. Each finish
 * or error lowers that count, and an error also drops the key that failed. When the count reaches
 * zero, the remaining changes go to FlexParams and the store, and the parameter array is saved to
 * preferences.
 */
package cn.lanvitor.net.dns;

import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexParamSync implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {
	/**
	 * Counts the domain requests sent and not yet answered; saveParams runs only when it comes
	 * back to zero.
	 */
	private int pendingCount = 0;
	private JSONObject changeJson;
	private JSONArray paramArray;
	private cn.lanvitor.module.flex.FlexParamSync paramStore;
	
	public FlexParamSync(final cn.lanvitor.module.flex.FlexParamSync paramStore, final JSONArray paramArray, final JSONObject changeJson) {
		this.paramArray = paramArray;
		this.changeJson = changeJson;
		this.paramStore = paramStore;
	}
	
	/**
	 * Returns true if at least one request was sent. When it returns false, nothing is pending and
	 * nothing in this class calls saveParams.
	 */
	public boolean applyChangeJson() {
		boolean postedDomainSync = false;
		try {
			String bizApi = changeJson.has("native_domain_biz") ? changeJson.getString("native_domain_biz") : null;
			// Each key found sends its own request and adds one to pendingCount. With three domain
			// keys the count is 3, so saving waits for three callbacks.
			if (bizApi != null) {
				requestBizDomain(bizApi);
				postedDomainSync = true;
				pendingCount++;
			}
			String sysApi = changeJson.has("native_domain_sys") ? changeJson.getString("native_domain_sys") : null;
			if (sysApi != null) {
				requestSysDomain(sysApi);
				postedDomainSync = true;
				pendingCount++;
			}
			String notifyApi = changeJson.has("native_domain_notify") ? changeJson.getString("native_domain_notify") : null;
			if (notifyApi != null) {
				requestNotifyDomain(notifyApi);
				postedDomainSync = true;
				pendingCount++;
			}
			String checkApi = changeJson.has("native_domain_check") ? changeJson.getString("native_domain_check") : null;
			if (checkApi != null) {
				requestCheckDomain(checkApi);
				postedDomainSync = true;
				pendingCount++;
			}
			String logApi = changeJson.has("native_domain_log") ? changeJson.getString("native_domain_log") : null;
			if (logApi != null) {
				requestLogDomain(logApi);
				postedDomainSync = true;
				pendingCount++;
			}
			String statApi = changeJson.has("native_domain_stat") ? changeJson.getString("native_domain_stat") : null;
			if (statApi != null) {
				requestStatDomain(statApi);
				postedDomainSync = true;
				pendingCount++;
			}
		} catch (JSONException e) {
			Logger.warn("Flex#check changeJson# exception:" + e);
		}
		return postedDomainSync;
	}
	
	private void saveParams() {
		// If every key was dropped and no other keys remain, changeJson is empty and nothing is
		// stored or saved.
		if (changeJson.length() > 0) {
			FlexParams.updateFromJson(changeJson);
			paramStore.onParamsChanged(changeJson.toString());

			SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
			// The whole array is stored as JSON text, including any entries that removeParam
			// restored or removed.
			editor.putString("pref_flex_client_param", paramArray.toString());
			editor.commit();
		}
	}
	
	private void requestBizDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6101(domain), this);
	}
	
	private void requestSysDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6201(domain), this);
	}
	
	private void requestNotifyDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6301(domain), this);
	}
	
	private void requestCheckDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6302(domain), this);
	}
	
	private void requestLogDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6401(domain), this);
	}
	
	private void requestStatDomain(final String domain) {
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getCustomRequest6501(domain), this);
	}

	/**
	 * Undoes one failed domain change. The key leaves changeJson, and the first paramArray entry
	 * with that key gets its current FlexParams value back, or is removed when FlexParams has
	 * none.
	 */
	private void removeParam(final String paramName) {
		changeJson.remove(paramName);
		if (paramArray != null) {
			final int len = paramArray.length();
			for (int i = 0; i < len; ++i) {
				try {
					final JSONObject obj = paramArray.getJSONObject(i);
					final String key = obj.getString("key");
					if (key != null && key.equals(paramName)) {
						if (FlexParams.getValue(paramName) != null) {
							obj.put("value", FlexParams.getValue(paramName));
						} else {
							paramArray.remove(i);
						}
						break;
					}
				} catch (JSONException e) {
					Logger.warn("Flex#needCheck Json format is wrong# exception:" + e);
				}
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		pendingCount--;
		if (pendingCount == 0) {
			saveParams();
		}
	}

	@Override
	public void onRequestError(Request request, Bundle bundle, int statusCode, int errorType) {
		// The request types match the ones sent above, so each error removes only the key whose
		// request failed. An unknown type removes nothing but still counts down.
		switch (request.getRequestType()) {
			case 6101:
				removeParam("native_domain_biz");
				break;
			case 6201:
				removeParam("native_domain_sys");
				break;
			case 6301:
				removeParam("native_domain_notify");
				break;
			case 6302:
				removeParam("native_domain_check");
				break;
			case 6401:
				removeParam("native_domain_log");
				break;
			case 6501:
				removeParam("native_domain_stat");
				break;
		}
		pendingCount--;
		if (pendingCount == 0) {
			saveParams();
		}
	}
}
