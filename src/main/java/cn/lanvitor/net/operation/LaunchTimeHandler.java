/*
 * Sends a launch time to the server and checks only that the reply is valid. execute places the
 * long "launchTime" in the request data and posts the ApiRequest text through a gzip-enabled
 * CacheDataOperation. checkResponse returns null on a valid reply or throws DataException.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONObject;

public class LaunchTimeHandler implements cn.lanvitor.lib.datadroid.e.Operation {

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
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launchTime", request.getLong("launchTime"));
            apiRequest.setData(jsonObject);
        } catch (Exception e) {
            // A failure while building the data is logged, and the request is still posted without
            // it.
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
        // Only isResponseValid is checked, and success yields null rather than a Bundle.
        if (!apiResponse.isResponseValid()) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }

        return null;
    }
}
