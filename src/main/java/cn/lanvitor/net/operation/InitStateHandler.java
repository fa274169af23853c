/*
 * Reports an init state number to the server and only verifies that the reply is valid. execute
 * puts "build" and "imsi" into the extras and the int "initState" into the data, then posts the
 * ApiRequest text. checkResponse returns null, or throws DataException when isResponseValid is
 * false.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONObject;

/**
 * 初始化状态上报
 */
public class InitStateHandler implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        Logger.debug(url);
        CacheDataOperation operation = new CacheDataOperation(context, url, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);

        final ApiRequest apiRequest = RequestHelper.getClient(context);
        try{
            // Null or empty values are sent as an empty string, so both extras are present
            // whenever filling succeeds.
            if (TextUtils.isEmpty(request.getString("build"))) {
                apiRequest.putExtra("build", "");
            } else {
                apiRequest.putExtra("build", request.getString("build"));
            }
            if (TextUtils.isEmpty(request.getString("imsi"))) {
                apiRequest.putExtra("imsi", "");
            } else {
                apiRequest.putExtra("imsi", request.getString("imsi"));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("initState", request.getInt("initState"));
            apiRequest.setData(jsonObject);
        } catch (Exception e) {
            // Any exception while filling the request is caught here and logged, and the post
            // still goes ahead.
            Logger.error(e);
        }

        Logger.debug(apiRequest.toString());
        operation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        Logger.debug(netResponse.body);

        return checkResponse(netResponse.body);

    }

    private Bundle checkResponse(String response) throws cn.lanvitor.lib.datadroid.b.DataException {
        ApiResponse apiResponse = new ApiResponse(response);
        // Validity is judged with isResponseValid, not with isSuccess as the data-returning
        // handlers do.
        if (!apiResponse.isResponseValid()) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }

        return null;
    }
}
