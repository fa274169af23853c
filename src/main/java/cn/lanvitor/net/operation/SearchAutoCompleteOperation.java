/*
 * Sends a search keyword as the single form field "kwd" and returns the unparsed reply under
 * "searchAutoComplete".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class SearchAutoCompleteOperation implements Operation {

    public static String keyword = "kwd";

    public static String resultKey = "searchAutoComplete";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        // The context overload adds RequestHelper's query string, so session and device values go
        // with the keyword.
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(keyword, request.getString(keyword));
        
        cacheDataOperation.setParameters(fieldMap);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();
        return toBundle(netResponse.body);
    }

    /**
     * The reply is passed through untouched, even on failure, so callers must parse and check it.
     */
    private Bundle toBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(resultKey, response);
        return bundle;
    }
}
