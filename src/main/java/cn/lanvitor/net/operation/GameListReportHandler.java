package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListReportHandler implements cn.lanvitor.lib.datadroid.e.f {
	
	@Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a,
            cn.lanvitor.lib.datadroid.b.c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation operation = new CacheDataOperation(context, url, request);
        operation.c(true);
        operation.d(true);
        final JSONObject jsonBody = new JSONObject();
        final ApiRequest apiRequest = RequestHelper.getClient(context);
        try{
            // "gameList" must hold a JSON array as text. A parse error skips every later field,
            // including the extras, yet the request is still sent.
            jsonBody.put("gameList", new JSONArray(request.k("gameList")));
            jsonBody.put("hasIMEI", request.h("hasIMEI"));
            jsonBody.put("lastTime", request.i("lastTime"));
            apiRequest.setData(jsonBody);
            apiRequest.putExtra("imei", request.k("imei"));
            apiRequest.putExtra("model", request.k("model"));
            apiRequest.putExtra("network", request.k("network"));
            apiRequest.putExtra("systemversion", request.h("systemversion"));
        } catch (JSONException e) {
            Logger.error(e);
        }
        operation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c response = operation.a();
        Logger.debug(response.b); 
        
        return parseResponseData(response.b);
    }
    
    /**
     * Throws unless the response reports success.
     */
    private Bundle parseResponseData(String responseBody) throws cn.lanvitor.lib.datadroid.b.c {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        if (!response.isSuccess()) {
            throw new cn.lanvitor.lib.datadroid.b.c();
        }
        // The data must be a JSON object. It is passed on whole, as a string under "data".
        JSONObject dataObj = (JSONObject) response.getData();
        bundle.putString("data", dataObj.toString());
        
        return bundle;
    }
	
}
