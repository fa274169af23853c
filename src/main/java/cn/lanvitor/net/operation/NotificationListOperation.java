package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Fetches the notice list. The JSON "body" is sent as a form field and the raw reply, an object
 * with "total" and "noticelist", goes under "notification_list".
 */
public class NotificationListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("body", request.getString("body"));
        cacheDataOperation.setParameters(fields);

        cn.lanvitor.lib.datadroid.d.ConnectionResult result = cacheDataOperation.execute();
        Logger.debug("%s NotificationListOperation result %s", "Notify#", result.body);
        if (result.body == null) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        bundle.putString("notification_list", result.body);
        return bundle;
    }
}
