/*
 * Sends the request's "apk" value to the server and returns the reply as a JSON string. execute
 * builds the URL from the request path and sets up a CacheDataOperation for gzip and redirects. It
 * wraps the parameters in the client ApiRequest from RequestHelper and posts that request's string
 * form. parseBundle then turns the response body into a Bundle that holds the data object under
 * "data", or throws DataException.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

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

/**
 * App攻略的接口
 * 
 */
public class GameStrategyOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context,
                url, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);

        JSONObject params = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);

        // A JSONException here is only logged, so setData is skipped and the post still goes out.
        try {
            params.put("apk", request.getString("apk"));
            apiRequest.setData(params);
        } catch (JSONException e) {
            Logger.error(e);
        }

        operation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult resut = operation.execute();
        Logger.debug("%s GameStrategyOperation execute get result body : "
                + resut.body, "Assistant#");

        return parseBundle(resut.body);
    }

    private Bundle parseBundle(String resultBody) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);

        if (response.isSuccess()) {
            // For this cast to hold, a successful reply must carry a JSON object as its data.
            JSONObject data = (JSONObject) response.getData();
            bundle.putString("data", data.toString());
            return bundle;
        }

        // Any unsuccessful reply ends here as a DataException with no message.
        throw new DataException();

    }
}
