/*
 * Builds the JSON body posted to the API: a "client" object plus optional "id", "data" and "page"
 * fields.
 */
package cn.lanvitor.net.json;

import cn.lanvitor.lib.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest extends JSONObject {

    // client info object shared by all requests
    private static JSONObject sInstance = new JSONObject();

    public ApiRequest(String data) throws JSONException {
        super(data);
    }

    /**
     * Writes the client fields into the shared static object and puts that same object under
     * "client". Every request built this way therefore carries the latest values, and later
     * changes through setExtra or setTplVer appear in all of them.
     */
    public ApiRequest(String caller, String os, String ver, String uuid, String ch, String tplVer)
            throws JSONException {
        sInstance.put("caller", caller);
        sInstance.put("os", os);
        sInstance.put("ver", ver);
        sInstance.put("uuid", uuid);
        sInstance.put("ch", ch);
        sInstance.put("tpl_ver", tplVer);
        put("client", sInstance);
    }

    public void setExtra(JSONObject extra) throws JSONException {
        getJSONObject("client").put("ex", extra);
    }

    /**
     * Requires "client" and its "ex" object to exist already, which only setExtra creates.
     * Otherwise getJSONObject throws JSONException.
     */
    public void putExtra(String key, String value) throws JSONException {
        getJSONObject("client").getJSONObject("ex").put(key, value);
    }

    public void setId(long id) throws JSONException {
        put("id", id);
    }

    /**
     * setData and setDataArray write the same key, so the later call wins.
     */
    public void setData(JSONObject data) throws JSONException {
        put("data", data);
    }
    
    public void setDataArray(JSONArray array) throws JSONException {
        put("data", array);
    }

    public void setPage(int page, int size, String order) throws JSONException {
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("page", page);
        pageInfo.put("size", size);
        pageInfo.put("order", order);
        put("page", pageInfo);
    }
    
    public void setPageObject(JSONObject pageObject) throws JSONException {
        put("page", pageObject);
    }

    /**
     * Changes the shared client object, not just this request.
     */
    public void setTplVer(String tplVer) {
        JsonUtils.put(sInstance, "tpl_ver", tplVer);
    }

}
