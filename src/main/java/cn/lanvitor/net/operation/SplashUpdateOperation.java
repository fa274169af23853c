/*
 * Fetches splash update info for the value given under "res", sent as a form field along with
 * RequestHelper's query string, and returns the raw reply under "splashUpdateInfos".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class SplashUpdateOperation implements Operation {

    public static String resKey = "res";

    public static String splashUpdateKey = "splashUpdateInfos";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        // A missing "res" puts null into the map; no default is supplied here.
        fieldMap.put(resKey, request.getString(resKey));

        cacheDataOperation.setParameters(fieldMap);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();

        return toSplashBundle(netResponse.body);
    }

    /**
     * No success check; an error reply is handed back like a good one.
     */
    private Bundle toSplashBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(splashUpdateKey, response);
        return bundle;
    }
}
