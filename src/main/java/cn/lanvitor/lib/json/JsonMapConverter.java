/*
 * Recursively converts org.json values into plain Java collections. toMap walks an object's keys
 * and toList walks an array's indices. Both pass each member through convert, which recurses into
 * nested objects and arrays and turns JSONObject.NULL into a Java null.
 */
package cn.lanvitor.lib.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into plain maps and lists.
 */
public final class JsonMapConverter {

    private JsonMapConverter() {
    }

    /** A HashMap of the object's members; nested objects and arrays become maps and lists. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The map is a HashMap, so key order is not kept. A member holding JSON null is still
            // stored under its key with a null value, so containsKey reports it.
            map.put(key, convert(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        // Presized to the array length, so building the list never needs to grow it.
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

}
