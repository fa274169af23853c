package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Fetches splash update info. The "res" value is passed as a form field, and the raw response goes
 * under "splashUpdateInfos".
 */
public class SplashUpdateOperation implements f {

    public static String resKey = "res";

    public static String splashUpdateKey = "splashUpdateInfos";

    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(resKey, request.k(resKey));

        // No cache flags are set, so CacheDataOperation's defaults apply.
        cacheDataOperation.a(fieldMap);
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();

        return toSplashBundle(netResponse.b);
    }

    private Bundle toSplashBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(splashUpdateKey, response);
        return bundle;
    }
}
