package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONObject;

public class LaunchTimeHandler implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a,
            cn.lanvitor.lib.datadroid.b.c {
        String url = RequestHelper.buildUrl(request.f());
        Logger.debug(url);
        CacheDataOperation operation = new CacheDataOperation(context, url, request);
        operation.c(true);
        operation.d(true);

        final ApiRequest apiRequest = RequestHelper.getClient(context);
        // A failure while building the data is logged and swallowed, and the body is sent anyway.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launchTime", request.i("launchTime"));
            apiRequest.setData(jsonObject);
        } catch (Exception e) {
            Logger.error(e);
        }

        Logger.debug(apiRequest.toString());
        operation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c netResponse = operation.a();
        Logger.debug(netResponse.b);

        return checkResponse(netResponse.b);

    }

    /**
     * Only validity is checked. A valid response yields null and carries no data back; an invalid
     * one throws.
     */
    private Bundle checkResponse(String response) throws cn.lanvitor.lib.datadroid.b.c {
        ApiResponse apiResponse = new ApiResponse(response);
        if (!apiResponse.isResponseValid()) {
            throw new cn.lanvitor.lib.datadroid.b.c();
        }

        return null;
    }
}
