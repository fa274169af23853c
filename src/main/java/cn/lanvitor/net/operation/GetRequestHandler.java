/*
 * Fires a plain GET at the request path exactly as given, without building a URL through
 * RequestHelper, and discards the result. It returns null, so callers get no data, only a
 * ConnectionException on failure.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

public class GetRequestHandler implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        String path = request.getPath();

        final CacheDataOperation operation = new CacheDataOperation(context, path, request);

        operation.setMethod(cn.lanvitor.lib.datadroid.d.Method.GET);

        operation.execute();


        return null;
    }
}
