package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.b.c;
import cn.lanvitor.lib.datadroid.d.b;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有更新的游戏列表信息
 * 
 */
public class GameUpdateInfosOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws a, c {
        String url = RequestHelper.buildUrl(request.f());
        b requestOperation = new CacheDataOperation(context, url, request);
        requestOperation.c(true);
        requestOperation.d(true);
        requestOperation.b(true);

        // 获取client
        ApiRequest apiRequest = RequestHelper.getClient(context);
        try {
            // The value must be JSON array text. If it fails to parse, the error is only logged
            // and the request is sent without setDataArray having been called.
            JSONArray data = new JSONArray(request.k("gameUpdateInfos"));
            apiRequest.setDataArray(data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        requestOperation.b(apiRequest.toString());
        cn.lanvitor.lib.datadroid.d.c result = requestOperation.a();
        Logger.debug("%s GameUpdateInfosOperation get result %s", "follow",
                result.b);
        return parseBundle(result.b);
    }

    private Bundle parseBundle(String resultBody) throws c {
        Bundle bundle = new Bundle();
        ApiResponse response = new ApiResponse(resultBody);
        if (response.isSuccess()) {
            JSONObject itemList = (JSONObject) response.getData();
            bundle.putString("gameUpdateInfos", itemList.toString());
            return bundle;
        }

        // Any response that does not report success throws c.
        throw new c();
    }
}
