/*
 * Posts a uuid report as a bare JSON object rather than an ApiRequest envelope, with retries and
 * logging enabled. It ignores the reply and returns null.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONObject;

public class UuidReportHandler implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        String url = RequestHelper.buildUrl(request.getPath(), 5);
        CacheDataOperation operation = new CacheDataOperation(context, url, request);

        // put all the extra params if needed
        JSONObject jsonObject = new JSONObject();
        Logger.debug(url);
        try{
            jsonObject.put("uuid", request.getString("uuid"));
            // ucid is included only when nonzero and is sent as a string, so 123 becomes "123".
            if (request.getInt("ucid") != 0) {
                jsonObject.put("ucid", String.valueOf(request.getInt("ucid")));
            }
            // The network type is sent only when it differs from the WiFi type name, so WiFi
            // reports omit it.
            if (!NetworkState.WIFI.getTypeName().equals(request.getString("nt"))) {
                jsonObject.put("nt", request.getString("nt"));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jsonObject.toString());
        operation.setFollowRedirects(true);
        operation.setGzipEnabled(true);
        operation.setRetryable(true);
        operation.setLogEnabled(true);
        operation.setPostText(jsonObject.toString());
        operation.setTag("NineGameClient");
        // The result is discarded, and only a ConnectionException reaches the caller.
        operation.execute();

        return null;
    }

}
