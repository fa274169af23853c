/*
 * Uploads a batch of debug log entries and checks only whether the server accepted them. execute
 * wraps the "debug_log_data" string, which must be JSON array text, as "logs" in the request data.
 * It copies device and account fields from the Request into the request extras before posting.
 * checkResponse throws DataException unless isSuccessful accepts the reply code, and otherwise
 * returns null, so callers get no payload on success.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.net.cache.CacheDataOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogHandler implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        // Unlike most handlers here, buildUrl is called with a second argument.
        String url = RequestHelper.buildUrl(request.getPath(), 2);
        CacheDataOperation operation = new CacheDataOperation(context, url, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);

        JSONObject jsonBody = new JSONObject();
        final ApiRequest apiRequest = RequestHelper.getClient(context);
        String data = request.getString("debug_log_data");

        try{
            // A string that is not array text throws JSONException, which is logged; the extras
            // below are then never added, yet the request is still posted.
            jsonBody.put("logs", new JSONArray(data));

            apiRequest.setData(jsonBody);
            apiRequest.putExtra("imei", request.getString("imei"));
            apiRequest.putExtra("imsi", request.getString("imsi"));
            apiRequest.putExtra("macAddress", request.getString("macAddress"));
            apiRequest.putExtra("systemVersion", request.getString("systemVersion"));
            apiRequest.putExtra("apiLevel", request.getString("apiLevel"));
            apiRequest.putExtra("ucid", request.getString("ucid"));
            apiRequest.putExtra("bindUserId", request.getString("bindUserId"));
            apiRequest.putExtra("bindUserType", request.getString("bindUserType"));
            apiRequest.putExtra("build", request.getString("build"));
        } catch (JSONException e) {
            Logger.error(e);
        }

        operation.setPostText(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult response = operation.execute();
        // "DebugLog#" fills the first %s and the body fills the second.
        Logger.debug("%s response: %s", "DebugLog#", response.body);

        return checkResponse(response.body);
    }

    private Bundle checkResponse(String res) throws cn.lanvitor.lib.datadroid.b.DataException {
        ApiResponse response = new ApiResponse(res);
        if (!isSuccessful(response)) {
            throw new cn.lanvitor.lib.datadroid.b.DataException();
        }

        // Null is the success result, and failure is reported only through the exception above.
        return null;
    }

    /**
     * check whether response code indicates success or not
     * 
     * @param response
     *            a response obtained from API
     * @return true if the response code indicates success, or false otherwise
     */
    public boolean isSuccessful(ApiResponse response) {
        // A reply that did not parse to JSON (null) counts as failure without reading the code.
        JSONObject jsonObj = response.getJson();
        if (jsonObj != null) {
            int code = response.getCode();

            boolean isSuccess = false;
            // Exactly three codes count as success: 200, 2000000 and 2000001. Any other code, such
            // as 500, returns false.
            switch (code) {
                case 200:
                case 2000000:
                case 2000001:
                    isSuccess = true;
                    break;
                default:
                    isSuccess = false;
            }
            return isSuccess;
        }

        return false;
    }

}
