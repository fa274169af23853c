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

public class GetFollowGameListOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation requestOperation = new CacheDataOperation(context, url, request);
        requestOperation.c(true);
        requestOperation.d(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);
        requestOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = requestOperation.a();
        Logger.debug("%s GetFollowGameListOperation get result %s", "follow", result.b);
        return parseBundle(result.b);
    }

    private Bundle parseBundle(String resultBody) throws c {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);
        if (response.isSuccess()) {
            // Unlike the other operations here, the payload is cast to JSONArray, so an object
            // payload makes the cast throw.
            JSONArray follows = (JSONArray) response.getData();
            bundle.putString("list", follows.toString());
            return bundle;
        }

        throw new c();
    }

}
