/*
 * Asks for followed-game changes since the last sync. The account's stored last sync time is
 * posted as lastTime, and the reply's data array comes back as JSON text under "list".
 */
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

public class GetIncreaseFollowGameOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {

        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        JSONObject requestObj = new JSONObject();
        ApiRequest header = RequestHelper.getClient(context);
        try {
            // The preference key is the account's ucid followed by a fixed suffix, so ucid 123
            // reads "123last_sync_follow_time". With no stored value, lastTime is sent as -1.
            String uid = NineGameClientApplication.getInstance().getAccountManager().getUcid() + "";
            requestObj.put("lastTime", NineGameClientApplication.getInstance().getPrefs().getLong(uid + "last_sync_follow_time", -1));
            header.setData(requestObj);
        } catch (JSONException e) {
            Logger.error(e);
        }

        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        // The raw reply is logged under the "follow" tag before it is parsed.
        Logger.debug("%s GetIncreaseFollowGameOperation get result %s", "follow", netResponse.body);
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {
        Bundle data = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        // A failed reply throws DataException instead of returning an empty Bundle.
        if (!response.isSuccess()) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }
        // The data is read as a JSONArray, not an object.
        JSONArray list = (JSONArray) response.getData();
        data.putString("list", list.toString());
        return data;
    }
}
