package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.b.c;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * Fetches the notice list. The JSON "body" is sent as a form field and the raw reply, an object
 * with "total" and "noticelist", goes under "notification_list".
 */
public class NotificationListOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("body", request.k("body"));
        cacheDataOperation.a(fields);

        cn.lanvitor.lib.datadroid.d.c result = cacheDataOperation.a();
        Logger.debug("%s NotificationListOperation result %s", "Notify#", result.b);
        if (result.b == null) {
            throw new c();
        }
        Bundle bundle = new Bundle();
        bundle.putString("notification_list", result.b);
        return bundle;
    }
}
