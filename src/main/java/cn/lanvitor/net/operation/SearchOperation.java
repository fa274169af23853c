package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class SearchOperation implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a {
        // Unlike the other operations, the URL is built with the context and the body is a key and
        // params map instead of a JSON envelope. The raw body goes back under "searchResult"
        // unchecked.
        String operationId = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        HashMap<String, String> paramActed = new HashMap<String, String>();
        paramActed.put("key", request.k("key"));
        paramActed.put("params", request.k("params"));
        operation.a(paramActed);
        cn.lanvitor.lib.datadroid.d.c netResponse = operation.a();
        return toBundle(netResponse.b);
    }

    private Bundle toBundle(String responseBody) {
        Bundle data = new Bundle();
        data.putString("searchResult", responseBody);
        return data;
    }

}
