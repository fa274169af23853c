/*
 * Posts a caller-supplied JSON array as the data of a client-stamped API request and only checks
 * that the reply is valid. The array arrives as text under the Request key "data",
 * RequestHelper.getClient supplies the envelope, and the reply is parsed into an ApiResponse
 * solely for that check.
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

import org.json.JSONArray;

/**
 * Please use this operation carefully! just post the data
 */
public class BatchPostOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // Uses the host-and-path form of buildUrl, so no query string is added; client identity
        // travels in the JSON body instead.
        String url = RequestHelper.buildUrl(request.getPath());
        final CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            // If the text is not a valid JSON array, the exception is logged and the envelope is
            // posted without a data array.
            requestJson.setDataArray(new JSONArray(request.getString("data")));
        } catch (Exception e) {
            Logger.log(e);
        }

        cacheDataOperation.setPostText(requestJson.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        Logger.log(netResponse.body);
        return checkResult(netResponse.body);
    }

    private Bundle checkResult(String response) throws DataException {
        ApiResponse ar = new ApiResponse(response);
        if (!ar.isResponseValid()) {
            throw new DataException();
        }
        // Success yields null rather than an empty Bundle, so callers get no payload; an invalid
        // reply raises DataException instead.
        return null;
    }
}
