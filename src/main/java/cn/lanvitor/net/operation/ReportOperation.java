package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Submits a game report as nine form fields on the query-string URL.
 */
public class ReportOperation implements f {

    /**
     * These keys are all lowercase and must match the request extras and the server field names
     * exactly.
     */
    public static String gameIdKey = "gameid";

    public static String gameNameKey = "gamename";

    public static String gameVersionKey = "gameversion";

    public static String contentKey = "content";

    public static String modelKey = "model";

    public static String reportTypeKey = "reporttype";

    public static String uidKey = "uid";

    public static String telKey = "tel";

    public static String emailKey = "email";

    /**
     * Bundle key for the raw response, spelled "sumbit" as written. Readers must match it exactly.
     */
    public static String reportKey = "sumbitReport";

    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(gameIdKey, request.k(gameIdKey));
        fieldMap.put(gameNameKey, request.k(gameNameKey));
        fieldMap.put(gameVersionKey, request.k(gameVersionKey));
        fieldMap.put(contentKey, request.k(contentKey));
        fieldMap.put(modelKey, request.k(modelKey));
        fieldMap.put(reportTypeKey, request.k(reportTypeKey));
        fieldMap.put(uidKey, request.k(uidKey));
        fieldMap.put(telKey, request.k(telKey));
        fieldMap.put(emailKey, request.k(emailKey));

        // No cache flags are set, so CacheDataOperation's defaults apply. The response is not
        // checked for success here.
        cacheDataOperation.a(fieldMap);
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();

        return toReportBundle(netResponse.b);
    }

    private Bundle toReportBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(reportKey, response);
        return bundle;
    }
}
