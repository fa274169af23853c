/*
 * Parses a server JSON response holding the current time string.
 */
package cn.lanvitor.model.pojo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lanvitor.module.debug.Logger;

public class ServerTime {

    public String currTime = "";

    /**
     * Returns null for empty input or invalid JSON, logging the error; a missing "currTime" key
     * yields an empty string through optString.
     */
    public static ServerTime parse(String json) {
        ServerTime data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                data = new ServerTime();
                data.currTime = obj.optString("currTime");
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return data;
    }
}
