/*
 * Asks for the user's booked gift list. The sync type from the request is posted in the data
 * object, and a successful reply's data array comes back as JSON text under "giftDetail".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.api.bridge.handlers.SyncGiftBookRequest;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGiftListBookedOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        ApiRequest header = RequestHelper.getClient(context);
        JSONObject requestObj = new JSONObject();
        try {
            // The value is read from the request and sent under the same key,
            // SyncGiftBookRequest.syncTypeKey. A failure here is only logged, and the body is then
            // posted without data.
            requestObj.put(SyncGiftBookRequest.syncTypeKey, request.getInt(SyncGiftBookRequest.syncTypeKey));
            header.setData(requestObj);
        } catch (Exception e) {
            Logger.error(e);
        }
        operation.setPostText(header.toString());
        // Both the posted body and the raw reply are logged with the "Gift#" tag.
        Logger.debug("%s GiftListBookedOperation execute body: %s", 
                "Gift#", header);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        Logger.debug("%s GiftListBookedOperation execute result: %s", 
                "Gift#", netResponse.body);
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {
        Bundle data = new Bundle();

        ApiResponse response = new ApiResponse(responseBody);
        // Unlike GetDataOperation, a failed reply throws DataException instead of returning an
        // empty Bundle.
        if (!response.isSuccess()) throw new cn.lanvitor.lib.datadroid.b.DataException();
        // Here the data is read as a JSONArray, not an object.
        JSONArray giftListBooked = (JSONArray) response.getData();
        data.putString("giftDetail", giftListBooked.toString());
        return data;
    }
    
    
}
