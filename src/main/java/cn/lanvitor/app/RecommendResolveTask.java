/*
 * Parses the recommendation list from the bundle and keeps entries whose package install state is
 * 1. It stores them in preferences when at least four qualify. It sets recommendDone after parsing
 * finishes or fails with a JSONException, and RecommendTimeoutTask checks and sets the same flag.
 */
package cn.lanvitor.app;

import android.os.Bundle;

import cn.lanvitor.biz.download3.ApkUtils;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendResolveTask implements Runnable
{
    final NineGameClientApplication app;
    final Bundle bundle;
    
    RecommendResolveTask(final NineGameClientApplication app, final Bundle bundle) {
        this.app = app;
        this.bundle = bundle;
    }
    
    @Override
    public void run() {
        Logger.debug("%s start resolveing recommend data", "App#");
        final String string = this.bundle.getString("list");
        try {
            Object jsonArray = null;
            if (string != null) {
                final long currentTimeMillis = System.currentTimeMillis();
                // The receipt time is stored before parsing, so it is updated even when the list
                // is not valid JSON.
                NineGameClientApplication.getInstance().getPrefs().edit().putLong("recommend_response_received_time", currentTimeMillis).commit();
                jsonArray = new JSONArray(string);
            }
            if (jsonArray != null) {
                final JSONArray jsonArray2 = new JSONArray();
                // Keep only entries whose package install state is 1
                for (int i = 0; i < ((JSONArray)jsonArray).length() && jsonArray2.length() <= 8; ++i) {
                    final JSONObject jsonObject = ((JSONArray)jsonArray).getJSONObject(i);
                    // A missing versionCode throws JSONException, which ends the whole loop and
                    // skips saving.
                    if (jsonObject != null && jsonObject.has("gpkg") && jsonObject.getJSONObject("gpkg").has("packageName") && ApkUtils.getInstallState(this.app.getPackageManager(), jsonObject.getJSONObject("gpkg").getString("packageName"), jsonObject.getJSONObject("gpkg").getInt("versionCode")) == 1) {
                        jsonArray2.put((Object)jsonObject);
                    }
                }
                // With fewer than four matches, the previously stored data is left as is; e.g. 5
                // matches out of 12 entries are saved.
                if (jsonArray2.length() >= 4) {
                    this.app.getPrefs().edit().putString("recommend_jsonarray_data", jsonArray2.toString()).commit();
                }
            }
        }
        catch (JSONException ex) {
            Logger.error(ex);
        }
        this.app.recommendDone = true;
        Logger.debug("%s finish resolveing recommend data", "App#");
    }
}
