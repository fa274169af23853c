package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftOperation implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a {
        String operationId = RequestHelper.buildUrl(request.f());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.c(true);
        operation.d(true);
        JSONObject requestObj = new JSONObject();
        ApiRequest header = RequestHelper.getClient(context);
        // Sends data {sceneId} plus client.ex.imei. If putExtra fails, the request still goes out
        // with whatever was set before it.
        try {
            requestObj.put("sceneId", request.k("sceneId"));
            header.setData(requestObj);
            header.putExtra("imei", request.k("imei"));

        } catch (JSONException e) {
            Logger.error(e);
        }
        operation.b(header.toString());
        Logger.debug("%s GetGiftOperation execute body : %s", 
                "Gift#", header);
        cn.lanvitor.lib.datadroid.d.c netResponse = operation.a();
        Logger.debug("%s GetGiftOperation execute result body : " + netResponse.b,
                "Gift#");
        // The raw body is returned under "data" without checking the response code, so callers
        // must check success themselves.
        return toBundle(netResponse.b);
    }

    private Bundle toBundle(String responseBody) {
        Bundle data = new Bundle();
        data.putString("data", responseBody);
        return data;
    }

}
