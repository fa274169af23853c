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

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookMsgOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        CacheDataOperation requestOperation = new CacheDataOperation(context,
                url, request);
        requestOperation.c(true);
        requestOperation.d(true);

        JSONObject params = new JSONObject();
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            // params is never filled, so the data set here is always an empty object.
            apiRequest.setData(params);

        } catch (JSONException e) {
            Logger.error(e);
        }

        requestOperation.b(apiRequest.toString());
        // The request is logged before it is sent, so its body reaches the log even when the call
        // below throws.
        Logger.debug("%s GetBookMsgOperation execute body : %s",
                "BookGift#", apiRequest);
        cn.lanvitor.lib.datadroid.d.c resut = requestOperation.a();
        Logger.debug("%s GetBookMsgOperation execute result body : %s",
                "BookGift#", resut.b);

        return parseBundle(resut.b);
    }

    private Bundle parseBundle(String resultBody) throws c {

        Bundle bundle = new Bundle();

        ApiResponse response = new ApiResponse(resultBody);

        if (response.isSuccess()) {

            JSONObject data = (JSONObject) response.getData();
            bundle.putString("data", data.toString());

            return bundle;
        }

        throw new c();
    }

}
