/*
 * Submits user feedback as form parameters and hands back the server's reply unparsed. The email,
 * content and model values are copied from the Request under the same key names that serve as form
 * field names, and the body is stored under feedbackKey.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class FeedbackOperation implements Operation {

    public static String contentKey = "content";

    public static String emailKey = "email";

    public static String modelKey = "model";

    public static String feedbackKey = "sumbitFeedback";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        // The context overload appends RequestHelper's query string, which carries platform,
        // version, uuid, channel and session values.
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put(emailKey, request.getString(emailKey));
        fieldMap.put(contentKey, request.getString(contentKey));
        fieldMap.put(modelKey, request.getString(modelKey));

        // Sent unsigned, like every request of the connection class.
        cacheDataOperation.setParameters(fieldMap);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = cacheDataOperation.execute();

        return toFeedbackBundle(netResponse.body);
    }

    /**
     * No success check is made; whatever body came back, including an error reply, is returned as
     * is.
     */
    private Bundle toFeedbackBundle(String response) {
        Bundle bundle = new Bundle();
        bundle.putString(feedbackKey, response);
        return bundle;
    }
}
