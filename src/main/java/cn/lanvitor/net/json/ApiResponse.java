/*
 * Wraps one API reply: parses id, state, data, page and notify from JSON text, or builds a reply
 * from parts. It then reports whether the state code marks success.
 */
package cn.lanvitor.net.json;

import android.content.Context;

import cn.lanvitor.R;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义Api接口返回对象的结构
 */
public final class ApiResponse {
    private JSONObject json;
    private String id;
    private Object data;
    private JSONObject state;
    private JSONObject page;
    private JSONObject notify;

    /**
     * Fields are read in order, and the first failure stops the rest. If "state" is a string
     * rather than an object, id keeps its value while state, data, page and notify stay null. Text
     * that is not JSON leaves every field, json included, null.
     */
    public ApiResponse(String data) {
        try {
            json = new JSONObject(data);
            id = json.has("id") ? json.getString("id") : null;
            state = json.has("state") ? json.getJSONObject("state") : null;
            this.data = json.has("data") ? json.get("data") : null;
            page = json.has("page") ? json.getJSONObject("page") : null;
            notify = json.has("notify") ? json.getJSONObject("notify") : null;
        } catch (JSONException e) {
            Logger.error("Error Response: %s, %s", data, e);
        }
    }

    /**
     * org.json's put drops a key whose value is null, so a null id, data or state is left out of
     * the built JSON.
     */
    public ApiResponse(String id, Object datas, JSONObject state) {
        try {
            json = new JSONObject();
            this.id = id;
            this.state = state;
            this.data = datas;
            json.put("id", this.id);
            json.put("data", this.data);
            json.put("state", this.state);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        // Returns -1 when state is missing, lacks "code", or holds a code that is not an integer.
        int code = -1;
        try {
            if (state != null && state.has("code")) {
                code = state.getInt("code");
            }
        } catch (JSONException e) {
            // ignore
        }
        return code;
    }

    public String getMsg() {
        String msg = "";
        try {
            msg = state != null && state.has("msg") ? state.getString("msg") : "";
        } catch (JSONException e) {
            // ignore
        }
        return msg;
    }
    
    public JSONObject getPage() {
        return page;
    }

    public JSONObject getNotify() {
        return notify;
    }

    /**
     * 判断接口调用是否成功
     */
    public boolean isSuccess() {
        // Needs parsed JSON, a data value and one of three accepted codes. Code 2000001 with data
        // present succeeds; the same code without data does not.
        if (json == null || data == null) return false;
        switch (getCode()) {
            case 200:
            case 2000000:
            case 2000001:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断返回的内容是否合法
     */
    public boolean isResponseValid() {
        // Unlike isSuccess, a missing data value does not make the reply invalid; only a parsed
        // body and an accepted code count.
        boolean valid = false;
        if (null != json) {
            valid = true;
            switch (getCode()) {
                case 200:
                case 2000000:
                case 2000001:
                    break;
                default:
                    valid = false;
                    break;
            }
        }
        return valid;
    }

    public static String getErrorMessage(Context context, int errorCode) {
        String errorMsg = null;
        // Only -1 and -2 have messages; any other code returns null.
        switch (errorCode) {
            case -1:
                errorMsg = context.getResources().getString(R.string.err_msg_parse_data);
                break;
            case -2:
                errorMsg = context.getResources().getString(R.string.err_msg_user_interrupted);
                break;
        }
        return errorMsg;
    }
}
