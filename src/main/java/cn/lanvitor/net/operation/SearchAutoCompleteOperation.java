package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Requests search suggestions for the keyword passed under "kwd". The URL carries the full query
 * string.
 */
public class SearchAutoCompleteOperation implements f {

    public static String keyword = "kwd";

    public static String resultKey = "searchAutoComplete";

    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(keyword, request.k(keyword));
        
        // No cache flags are set here, so CacheDataOperation's own defaults apply.
        cacheDataOperation.a(fieldMap);
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();
        // The raw response is returned under resultKey without any success check.
        return toBundle(netResponse.b);
    }

    private Bundle toBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(resultKey, response);
        return bundle;
    }
}
