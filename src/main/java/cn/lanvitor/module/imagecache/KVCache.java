/*
 * In-memory key-value store backed by a ConcurrentHashMap. Its typed getters cast the stored
 * object and fall back to the caller's default when the key is absent.
 */
package cn.lanvitor.module.imagecache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.lanvitor.module.debug.Logger;

public class KVCache {


    private Map map = new ConcurrentHashMap();

    /**
     * A null key throws NullPointerException, because ConcurrentHashMap allows neither null keys
     * nor null values.
     */
    public Object get(String key) {
        Object t = map.get(key);
        if (t == null) {
            Logger.debug("KVCache#This map contains no mapping for the key " + key);
        }
        return t;
    }

    public void put(String key, Object t) {
        // A null value also throws, so putting null cannot be used to clear an entry.
        map.put(key, t);
    }

    public int getInt(String key, int defaultValue) {
        Integer integer = -1;
        // If another type is stored under the key, this cast throws ClassCastException. Of the
        // typed getters, only getLong catches that and returns the default.
        Integer result = (Integer) get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public void putInt(String key, Integer value) {
        put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String result = (String) get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Boolean result = false;
        Boolean temp = (Boolean) get(key);
        return temp != null ? temp : defaultValue;
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public Long getLong(String key, Long defaultValue) {
        try {
            Long temp = (Long) get(key);
            return temp != null ? temp : defaultValue;
        } catch (ClassCastException e) {
            Logger.logException(e);
            return defaultValue;
        }
    }

    public void putLong(String key, Long value) {
        put(key, value);
    }

}
