/*
 * Static store for flex parameter strings. Lookups in the main process ask the back process over
 * IPC, while other processes read a local cache filled by updateFromJson. If neither answers, the
 * saved parameter list in prefs is scanned. All lookups and updates are serialized on one lock,
 * and the typed getters parse the result through double.
 */
package cn.lanvitor.module.flex;

import android.os.RemoteException;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.ipc.IBackProcProxy;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexParams {

    private static final Object lock = new Object();
	/**
	 * Map of key to value string, read and written only under lock.
	 */
	private static HashMap cache = new HashMap(0);
	
	public static void updateFromJson(JSONObject jsonObject) {
		try {
            synchronized (lock) {
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = jsonObject.getString(key);
                    cache.put(key, value);
                }
            }
		} catch (Exception e) {
			// On failure, keys copied before the error stay in the cache.
			e.printStackTrace();
		}
	}
	
	private static String resolveValue(String key) {
        synchronized (lock) {
            String value = null;
            boolean hasValue = false;
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            if (application.isInMainProcess()) {
                IBackProcProxy proxy = ForeProcMessenger.getBackStore();
                if (proxy != null) {
                    try {
                        value = proxy.readString(key);
                        // A successful call counts as answered even when it returns null, so no
                        // prefs fallback follows.
                        hasValue = true;
                    } catch (RemoteException e) {
                        Logger.logException(e);
                    }
                }
            } else {
                value = (String) cache.get(key);
                // A non-empty cache counts as answered even if the key is absent: with cache
                // {x:1}, asking for y returns null without the fallback.
                hasValue = cache.size() != 0;
            }

            // Fall back to the persisted parameter list
            if (!hasValue) {
                String jsonStr = application.getPrefs().getString("pref_flex_client_param", "[]");
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    int length = jsonArray.length();
                    JSONObject jsonObject;
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (key.equals(jsonObject.getString("key"))) {
                            value = jsonObject.getString("value");
                            hasValue = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed saved list counts as no answer, and value stays null.
                    hasValue = false;
                }
                if (!hasValue) {
                    Logger.debug("Flex#get flex fail, key: " + key);
                }
            }
            return value;
        }
	}
	
	public static String getValueOrDefault(String key, String defaultValue) {
		String value = resolveValue(key);
		// An empty string falls back to the default, as null does.
		return !TextUtils.isEmpty(value) ? value : defaultValue;
	}

	public static String getValue(String key) {
		return resolveValue(key);
	}
	
	public static int getInt(String key, int defaultValue) {
		int intValue = defaultValue;
		String value = resolveValue(key);
		if (value != null) {
			try {
				// The value is parsed as double and then truncated, so '3.9' gives 3 and '1e2'
				// gives 100; a non-number keeps the default.
				intValue = (int) Double.parseDouble(value);
			} catch (NumberFormatException e) {
				Logger.warn("Flex#could not format the value to int# key: %s, exception: %s", key, e);
			}
		}
		return intValue;
	}
	
	public static long getLong(String key, long defaultValue) {
		long longValue = defaultValue;
		String value = resolveValue(key);
		if (value != null) {
			try {
				// Same double parse as getInt, truncated toward zero into a long.
				longValue = (long) Double.parseDouble(value);
			} catch (NumberFormatException e) {
				Logger.warn("#Flex#could not format the value to int# key: %s, exception: %s", key, e);
			}
		}		
		return longValue;
	}
	
}
