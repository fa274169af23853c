/*
 * Runnable that stores a key and value from the page's JSON in the application's resource cache,
 * with an optional lifetime.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheManager;

import org.json.JSONObject;

final class SetCacheTask implements Runnable {
    final JSONObject json;
    SetCacheTask(JSONObject json) {
        this.json = json;
    }

    @Override
    public void run() {
        String key = null;
        String value = null;
        long expires = 0L;
        CacheManager resLoader = NineGameClientApplication.getInstance().getResourceLoader();
        try {
            if (json.has("key")) {
                key = json.getString("key");
            }
            if (json.has("value")) {
                value = json.getString("value");
            }
            if (json.has("maxAge")) {
                expires = json.getLong("maxAge");
            }
            // Both key and value are required, or nothing is stored. A missing maxAge gives 0;
            // maxAge 90000 becomes 90, and anything under 1000 becomes 0, since the division
            // truncates.
            if (key != null && value != null) {
                // maxAge is given in milliseconds, the cache expects seconds
                resLoader.put(key, value, (int) (expires / 1000), true);
            }
        } catch (Exception e) {
        	Logger.error("%s setCache failed: %s", "JSBridge#", e);
        }
    }

}
