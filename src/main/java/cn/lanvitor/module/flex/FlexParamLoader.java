/*
 * Fetches flex parameters from the server and applies them. start restores the saved list on a
 * worker thread. refresh sends a request carrying the last check time and device id, and the
 * result of that request, success or error, reaches handleResponse through request type 3401.
 * applyParams keeps only entries whose value differs from the current one. Unless the handler's
 * applyChangeJson returns true, it then updates FlexParams, broadcasts the changes and saves the
 * whole list.
 */
package cn.lanvitor.module.flex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexParamLoader implements RequestListener, FlexParamSync {

	private Context context;
    private long defaultTime;

	public FlexParamLoader(final Context context) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        calendar.set(2013, 0, 1, 0, 0);
        // Fallback last-check time, sent while no successful response has been recorded.
        defaultTime = calendar.getTimeInMillis();
	}

    @Override
	public void start() {
		TaskExecutor.execute(new FlexParamLoadTask(this));
	}

	@Override
	public void refresh() {
		requestParams();
	}

    private void requestParams() {
        SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
        // Sent as a decimal string of epoch milliseconds.
        String lastUpdateTime = String.valueOf(prefs.getLong("pref_check_client_param_last_time", defaultTime));
        String deviceId = AppUtils.getImei(context);
        if (deviceId == null) {
            // A missing device id is sent as an empty string rather than null.
            deviceId = "";
        }
        NineGameClientApplication.getInstance().getNetRequester().execute(
                ApiRequests.getBasicConfigList(lastUpdateTime, deviceId), this);
    }

	private void handleResponse(Bundle bundle) {
		if (bundle != null) {
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString("responseData"));
                if (jsonObject != null) {
                    JSONArray listObj = null;
                    if (jsonObject.has("list")) {
                        listObj = jsonObject.getJSONArray("list");
                    }
                    Logger.debug("%s# listObj: %s", "Flex#", listObj);
                    // The last-check time is stamped only when a list came back, so
                    // FlexParamManager.refreshIfNeeded keeps reading 0 until then.
                    if (listObj != null) {
                        applyParams(listObj);
                        SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
                        editor.putLong("pref_check_client_param_last_time", System.currentTimeMillis());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                // Any parse failure is only logged and leaves the stored time unchanged.
                Logger.error("Flex#responseLoadClientParam jsonException# exception:" + e);
            }
		}
	}

	void applyParams(JSONArray paramsJson) {
		if(paramsJson != null) {
			String key = null;
			String value = null;
			int length = paramsJson.length();
			JSONObject jsonObject = null;
			JSONObject changesJson = new JSONObject();

			for(int i = 0; i < length; i++) {
				try {
					jsonObject = paramsJson.getJSONObject(i);
					key = jsonObject.getString("key");
					value = jsonObject.getString("value");
					// The comparison ignores case, so 'True' against a stored 'true' counts as
					// unchanged; e.g. stored a=1 with incoming a=1, b=x yields changes {b:x}.
					if(key != null && value != null && !value.equalsIgnoreCase(FlexParams.getValue(key))) {
						changesJson.put(key, value);
						Logger.debug("Flex#value changes! notify value change to user# value:" + value);
					}
				} catch (JSONException e) {
					// A bad entry, such as one without a key or value, is skipped and the
					// remaining entries still apply.
					Logger.error("Flex#Json format is wrong# exception:" + e);
				}
			}
			if(changesJson.length() > 0) {
				cn.lanvitor.net.dns.FlexParamSync changeHandler = new cn.lanvitor.net.dns.FlexParamSync(this, paramsJson, changesJson);
				// Only when applyChangeJson returns false does this code update the cache, notify
				// and persist.
				if (!changeHandler.applyChangeJson()) {
					FlexParams.updateFromJson(changesJson);
                    onParamsChanged(changesJson.toString());
					SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
					// The full incoming list is saved, not just the changes, so the FlexParams
					// fallback and FlexParamLoadTask see every entry.
					editor.putString("pref_flex_client_param", paramsJson.toString());
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onParamsChanged(final String paramsJson) {
        // Local listeners such as LogLevelConfig get the event here; the other process gets the
        // same JSON keyed by the event's ordinal.
        NineGameClientApplication.getInstance().getEventBus().post(EventType.FLEX_PARAM_CHANGES, paramsJson);
        BackProcMessenger.sendString(EventType.FLEX_PARAM_CHANGES.ordinal(), paramsJson);
    }

    @Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
            case 3401: {
                handleResponse(resultData);
                break;
            }
		}
	}

    @Override
	public void onRequestError(Request request, Bundle resultData, int resultCode, int reasonCode) {
        switch (request.getRequestType()) {
            case 3401: {
                // Errors go through the same handler, which skips a null bundle.
                handleResponse(resultData);
                break;
            }
        }
	}

}
