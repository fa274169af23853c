/*
 * Posts a lastTime value and returns the server's incrCount and currTime in a Bundle. execute
 * builds the request and sends it through a gzip-enabled CacheDataOperation; parseResponse checks
 * the status, copies both values and also writes currTime into the application's shared
 * preferences under get_gift_incr_count_last_time.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftIncrCountOperation implements Operation {

    /**
     * Asks for the increment since lastTime, read through request.getString("lastTime"), and returns
     * incrCount and currTime.
     */
    @Override
    public Bundle execute(final Context context, final Request request) throws ConnectionException, DataException {

        // 请求地址
        String requestUrl = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        // 请求参数
        JSONObject dataJson = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            // If getString yields null, org.json's put removes the key, so the request goes out
            // with an empty data object.
            dataJson.put("lastTime", request.getString("lastTime"));
            apiRequest.setData(dataJson);
        }
        catch (JSONException e) {
            Logger.error(e);
        }
        String body = apiRequest.toString(); // 请求参数
        cacheDataOperation.setPostText(body);
        // 执行
        return parseResponse(cacheDataOperation.execute().body);
    }

    private Bundle parseResponse(String data) throws DataException {
        Bundle bundle = new Bundle();

        ApiResponse apiResponse = new ApiResponse(data);
        if(!apiResponse.isSuccess()) {
            throw new DataException();
        }

        JSONObject dataJson = (JSONObject) apiResponse.getData();
        try {
            // The reads run in order: a missing incrCount skips everything after it, and a missing
            // currTime leaves only incrCount in the Bundle. In both cases the JSONException is
            // only logged, the preference is not written and the partial Bundle is still returned.
            bundle.putInt("incrCount", dataJson.getInt("incrCount"));
            bundle.putLong("currTime", dataJson.getLong("currTime"));

            SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
            // currTime is read back from the Bundle and stored as decimal text, e.g. 12345 becomes
            // "12345".
            editor.putString("get_gift_incr_count_last_time", String.valueOf(bundle.getLong("currTime")));
            // commit writes synchronously on the calling thread, before the Bundle is returned.
            editor.commit();
        }
        catch (JSONException e) {
            Logger.error(e);
        }
        return bundle;
    }
}
