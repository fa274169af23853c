/*
 * Sends a search with the request's "key" and "params" values as parameters through
 * CacheDataOperation, and returns the raw reply under "searchResult".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class SearchOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        // Uses the buildUrl overload that also takes the context. Unlike the JSON operations, it
        // sets no gzip, redirect or post body.
        String operationId = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("key", request.getString("key"));
        parameters.put("params", request.getString("params"));
        operation.setParameters(parameters);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) {
        Bundle data = new Bundle();
        // The body is passed on without parsing or a success check.
        data.putString("searchResult", responseBody);
        return data;
    }

}
