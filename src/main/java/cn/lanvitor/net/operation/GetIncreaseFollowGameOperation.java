package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIncreaseFollowGameOperation implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a,
            cn.lanvitor.lib.datadroid.b.c {

        String operationId = RequestHelper.buildUrl(request.f());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.c(true);
        operation.d(true);
        JSONObject requestObj = new JSONObject();
        ApiRequest header = RequestHelper.getClient(context);
        try {
            // The sync time is stored per user: uid 123 reads key "123last_sync_follow_time", and
            // -1 is sent when this user has never synced.
            String uid = NineGameClientApplication.getInstance().getAccountManager().getUcid() + "";
            requestObj.put("lastTime", NineGameClientApplication.getInstance().getPrefs().getLong(uid + "last_sync_follow_time", -1));
            header.setData(requestObj);
        } catch (JSONException e) {
            Logger.error(e);
        }

        operation.b(header.toString());
        cn.lanvitor.lib.datadroid.d.c netResponse = operation.a();
        Logger.debug("%s GetIncreaseFollowGameOperation get result %s", "follow", netResponse.b);
        return toBundle(netResponse.b);
    }

    /**
     * Any non-success response throws. On success the data field must be a JSON array, which is
     * returned as a string under "list".
     */
    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.c {
        Bundle data = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        if (!response.isSuccess()) {
            throw new cn.lanvitor.lib.datadroid.b.c();
        }
        JSONArray list = (JSONArray) response.getData();
        data.putString("list", list.toString());
        return data;
    }
}
