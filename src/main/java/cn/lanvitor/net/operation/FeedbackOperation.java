package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Sends user feedback as form fields on the query-string URL. The raw response is returned under
 * "sumbitFeedback".
 */
public class FeedbackOperation implements f {

    public static String contentKey = "content";

    public static String emailKey = "email";

    public static String modelKey = "model";

    /**
     * The key is spelled "sumbit" as written, and readers of the bundle must use the same
     * spelling.
     */
    public static String feedbackKey = "sumbitFeedback";

    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(emailKey, request.k(emailKey));
        fieldMap.put(contentKey, request.k(contentKey));
        fieldMap.put(modelKey, request.k(modelKey));

        // Sent unsigned, like every request of the connection class.
        cacheDataOperation.a(fieldMap);
        cn.lanvitor.lib.datadroid.d.c netResponse = cacheDataOperation.a();

        return toFeedbackBundle(netResponse.b);
    }

    private Bundle toFeedbackBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(feedbackKey, response);
        return bundle;
    }
}
