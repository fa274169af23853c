/*
 * Posts a request with an empty data object to the path carried by the request and returns the
 * reply's data object as a JSON string under "data". execute builds the URL, sets up a
 * CacheDataOperation for gzip and redirects, and logs the outgoing ApiRequest and the raw reply
 * body. It then hands the body to parseBundle, which throws DataException unless the ApiResponse
 * reports success.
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

public class GetBookMsgOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation requestOperation = new CacheDataOperation(context,
                url, request);
        requestOperation.setGzipEnabled(true);
        requestOperation.setFollowRedirects(true);

        // Nothing is put into params, so the data field is sent as an empty JSON object.
        JSONObject params = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            apiRequest.setData(params);

        } catch (JSONException e) {
            Logger.error(e);
        }

        requestOperation.setPostText(apiRequest.toString());
        Logger.debug("%s GetBookMsgOperation execute body : %s",
                "BookGift#", apiRequest);
        cn.lanvitor.lib.datadroid.d.ConnectionResult resut = requestOperation.execute();
        Logger.debug("%s GetBookMsgOperation execute result body : %s",
                "BookGift#", resut.body);

        return parseBundle(resut.body);
    }

    private Bundle parseBundle(String resultBody) throws DataException {

        Bundle bundle = new Bundle();

        ApiResponse response = new ApiResponse(resultBody);

        if (response.isSuccess()) {

            // A JSON object is required here; success data of any other shape fails the cast.
            JSONObject data = (JSONObject) response.getData();
            bundle.putString("data", data.toString());

            return bundle;
        }

        throw new DataException();
    }

}
