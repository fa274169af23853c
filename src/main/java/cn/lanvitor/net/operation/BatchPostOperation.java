package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.b.c;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;

/**
 * Please use this operation carefully! just post the data
 */
public class BatchPostOperation implements f {

    /**
     * The "data" extra must be JSON array text. It is sent unchanged as the batched data array.
     */
    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        final CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.c(true);
        cacheDataOperation.d(true);

        ApiRequest requestJson = RequestHelper.getClient(context);
        try {
            // Text that is not a valid array is only logged, and the body then goes out without
            // the batch.
            requestJson.setDataArray(new JSONArray(request.k("data")));
        } catch (Exception e) {
            Logger.log(e);
        }

        cacheDataOperation.b(requestJson.toString());
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();
        Logger.log(netResponse.b);
        return checkResult(netResponse.b);
    }

    /**
     * Only the response's validity is checked. On success this returns null, so callers receive no
     * bundle.
     */
    private Bundle checkResult(String response) throws c {
        ApiResponse ar = new ApiResponse(response);
        if (!ar.isResponseValid()) {
            throw new c();
        }
        return null;
    }
}
