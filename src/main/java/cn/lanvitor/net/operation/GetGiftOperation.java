/*
 * Posts a scene id in the data object and an imei in the client's "ex" object. It then returns the
 * raw reply text under "data" without checking it.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        JSONObject requestObj = new JSONObject();
        ApiRequest header = RequestHelper.getClient(context);
        try {
            requestObj.put("sceneId", request.getString("sceneId"));
            // setData runs before putExtra, so the scene id is still sent if putExtra fails.
            header.setData(requestObj);
            // putExtra needs the client's "ex" object to exist already; without it a JSONException
            // is caught and logged.
            header.putExtra("imei", request.getString("imei"));

        } catch (JSONException e) {
            Logger.error(e);
        }
        operation.setPostText(header.toString());
        Logger.debug("%s GetGiftOperation execute body : %s", 
                "Gift#", header);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        Logger.debug("%s GetGiftOperation execute result body : " + netResponse.body,
                "Gift#");
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) {
        // Success is not checked, and the whole reply body is passed on as it came.
        Bundle data = new Bundle();
        data.putString("data", responseBody);
        return data;
    }

}
