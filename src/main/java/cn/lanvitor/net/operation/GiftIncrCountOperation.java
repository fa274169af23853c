package cn.lanvitor.net.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.b.c;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftIncrCountOperation implements f {

    /**
     * Asks for the increment since lastTime, read through request.k("lastTime"), and returns
     * incrCount and currTime.
     */
    @Override
    public Bundle a(final Context context, final Request request) throws a, c {

        // 请求地址
        String requestUrl = RequestHelper.buildUrl(request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, requestUrl, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        // 请求参数
        JSONObject dataJson = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            dataJson.put("lastTime", request.k("lastTime"));
            apiRequest.setData(dataJson);
        }
        catch (JSONException e) {
            Logger.error(e);
        }
        String body = apiRequest.toString(); // 请求参数
        cacheDataOperation.b(body);
        // 执行
        return parseResponse(cacheDataOperation.a().b);
    }

    private Bundle parseResponse(String data) throws c {
        Bundle bundle = new Bundle();

        ApiResponse apiResponse = new ApiResponse(data);
        // Nothing is saved when the top-level reply fails.
        if(!apiResponse.isSuccess()) {
            throw new c();
        }

        JSONObject dataJson = (JSONObject) apiResponse.getData();
        try {
            // Both fields are required. A missing one raises a JSONException, which is logged, and
            // the preference is then left unchanged.
            bundle.putInt("incrCount", dataJson.getInt("incrCount"));
            bundle.putLong("currTime", dataJson.getLong("currTime"));

            SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
            // Stores currTime as text, read back from the bundle so the saved value matches the
            // returned one. commit writes synchronously.
            editor.putString("get_gift_incr_count_last_time", String.valueOf(bundle.getLong("currTime")));
            editor.commit();
        }
        catch (JSONException e) {
            Logger.error(e);
        }
        return bundle;
    }
}
