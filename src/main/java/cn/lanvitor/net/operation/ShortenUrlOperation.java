/*
 * Asks the server to shorten one URL and returns its reply data as a string under "shortUrl". The
 * URL is read from "originalUrl", wrapped as a one-element "list" in the JSON data of a getClient
 * envelope, and posted to a URL without a query string.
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
import org.json.JSONObject;

public class ShortenUrlOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);

        ApiRequest requestJson = RequestHelper.getClient(context);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(request.getString("originalUrl"));
            jsonObject.put("list", jsonArray);
            requestJson.setData(jsonObject);
            // Paging of page 1, size 1 and an empty order, matching the single URL sent.
            requestJson.setPage(1, 1, "");
        } catch (Exception e) {
            Logger.log(e);
        }
        cacheDataOperation.setPostText(requestJson.toString());

        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return parseShortUrl(netResponse.body);
    }

    private Bundle parseShortUrl(String response) throws DataException {
        Logger.log("=================ShortenUrlOperation#parseResult response:" + response);
        Bundle bundle = new Bundle();
        ApiResponse ar = new ApiResponse(response);
        // Any reply that is not a success raises DataException; on success the data is returned as
        // text, so whatever shape the server used reaches the caller in its string form.
        if (!ar.isSuccess()) {
            throw new DataException();
        }
        bundle.putString("shortUrl", ar.getData().toString());
        return bundle;
    }
}
