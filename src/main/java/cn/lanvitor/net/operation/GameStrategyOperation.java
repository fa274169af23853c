package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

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

/**
 * App攻略的接口
 * 
 */
public class GameStrategyOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation operation = new CacheDataOperation(context,
                url, request);
        operation.c(true);
        operation.d(true);

        JSONObject params = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);

        // If put or setData throws, the error is only logged and the request is still sent,
        // serialized from apiRequest as it stands.
        try {
            params.put("apk", request.k("apk"));
            apiRequest.setData(params);
        } catch (JSONException e) {
            Logger.error(e);
        }

        operation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c resut = operation.a();
        Logger.debug("%s GameStrategyOperation execute get result body : "
                + resut.b, "Assistant#");

        return parseBundle(resut.b);
    }

    private Bundle parseBundle(String resultBody) throws c {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);

        if (response.isSuccess()) {
            JSONObject data = (JSONObject) response.getData();
            bundle.putString("data", data.toString());
            return bundle;
        }

        // Any response that does not report success throws c; an empty bundle is never returned.
        throw new c();

    }
}
