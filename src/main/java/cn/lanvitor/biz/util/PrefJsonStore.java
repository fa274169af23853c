/*
 * Keeps a JSON object as a string under one SharedPreferences key and offers read, merge and
 * remove on it. Each call re-reads and re-parses the stored string, and each write commits the
 * whole object back, so no copy is cached between calls.
 */
package cn.lanvitor.biz.util;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以JSONObject形式作为映射关系，存储在SharedPreferences中。
 */
public class PrefJsonStore {

    /**
     * 获取存储的JSON对象。
     * 
     * @param prefKey 要存取的SharedPreferences键。
     * @return 存储的JSONObject。如发生错误，返回新建的空的JSONObject。
     */
    public static JSONObject getJson(String prefKey) {
        try {
            // A missing key reads as "{}", so a fresh key behaves like an empty object.
            String old = NineGameClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
            JSONObject json = new JSONObject(old);
            return json;
        }
        catch (JSONException e) {
            Logger.error(e);
            return new JSONObject();
        }

    }

    @SuppressWarnings("rawtypes")
    public static boolean putAll(Map map, String prefKey) {
        try {
            String old = NineGameClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
            JSONObject json = new JSONObject(old);

            for (Object key : map.keySet()) {
                // Keys and values are cast to String, and existing names are overwritten. For
                // example, stored {"a":"1"} merged with a=2, b=3 gives {"a":"2","b":"3"}.
                json.put((String) key, (String) map.get(key));
            }

            // The result of commit is not checked, so true means the JSON merge succeeded.
            NineGameClientApplication.getInstance().getPrefs().edit().putString(prefKey, json.toString()).commit();
            return true;
        }
        catch (JSONException e) {
            Logger.error(e);
            return false;
        }
    }

    public static boolean removeKey(String key, String prefKey) {
        try {
            String value = NineGameClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
            JSONObject json = new JSONObject(value);

            // Removing a name that is absent changes nothing, but the object is still written
            // back.
            json.remove(key);
            NineGameClientApplication.getInstance().getPrefs().edit().putString(prefKey, json.toString()).commit();
            return true;
        }
        catch (JSONException e) {
            Logger.error(e);
            return false;
        }
    }

}
