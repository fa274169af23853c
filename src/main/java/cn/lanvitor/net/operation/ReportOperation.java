/*
 * Submits a report about a game as form parameters and returns the raw reply. Nine values (game
 * id, name and version, content, model, report type, uid, tel and email) are copied from the
 * Request under the lowercase key names declared here, which double as form field names; the reply
 * is stored under reportKey without any success check.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class ReportOperation implements Operation {

    public static String gameIdKey = "gameid";

    public static String gameNameKey = "gamename";

    public static String gameVersionKey = "gameversion";

    public static String contentKey = "content";

    public static String modelKey = "model";

    public static String reportTypeKey = "reporttype";

    public static String uidKey = "uid";

    public static String telKey = "tel";

    public static String emailKey = "email";

    public static String reportKey = "sumbitReport";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        // Uses the context overload, so session and device values from RequestHelper's query
        // string accompany the form fields.
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        // A key absent from the Request puts a null value into the HashMap, which accepts nulls.
        fieldMap.put(gameIdKey, request.getString(gameIdKey));
        fieldMap.put(gameNameKey, request.getString(gameNameKey));
        fieldMap.put(gameVersionKey, request.getString(gameVersionKey));
        fieldMap.put(contentKey, request.getString(contentKey));
        fieldMap.put(modelKey, request.getString(modelKey));
        fieldMap.put(reportTypeKey, request.getString(reportTypeKey));
        fieldMap.put(uidKey, request.getString(uidKey));
        fieldMap.put(telKey, request.getString(telKey));
        fieldMap.put(emailKey, request.getString(emailKey));

        cacheDataOperation.setParameters(fieldMap);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();

        return toReportBundle(netResponse.body);
    }

    private Bundle toReportBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(reportKey, response);
        return bundle;
    }
}
