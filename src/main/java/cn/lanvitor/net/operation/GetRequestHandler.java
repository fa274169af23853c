package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

public class GetRequestHandler implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a {
        // The path is used as given and not passed through RequestHelper.buildUrl.
        String path = request.f();

        final CacheDataOperation operation = new CacheDataOperation(context, path, request);

        operation.setMethod(cn.lanvitor.lib.datadroid.d.d.GET);

        // The response is ignored, and this always returns null.
        operation.a();


        return null;
    }
}
