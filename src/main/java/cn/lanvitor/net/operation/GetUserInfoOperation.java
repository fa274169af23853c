package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.biz.account.core.common.vo.UserInfo;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONObject;

/**
 * 获取用户的基础信息
 */
public class GetUserInfoOperation implements cn.lanvitor.lib.datadroid.e.f {

    @Override
    public Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a,
            cn.lanvitor.lib.datadroid.b.c {
        String operationId = RequestHelper.buildUrl(request.f());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.c(true);
        operation.d(true);
        ApiRequest header = RequestHelper.getClient(context);
        operation.b(header.toString());
        cn.lanvitor.lib.datadroid.d.c netResponse = operation.a();
        return toBundle(netResponse.b);
    }

    /**
     * Only basic.userName and basic.customAvatar are read. With no data or no basic object the
     * bundle has no userInfo entry, so callers must check for it. A missing field becomes an empty
     * string through optString.
     */
    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.c {

        Bundle data = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        if (!response.isSuccess()) throw new cn.lanvitor.lib.datadroid.b.c();
        JSONObject respObj = (JSONObject) response.getData();
        JSONObject basic = null;
        if (respObj != null) {
            basic = respObj.has("basic") ? respObj.optJSONObject("basic") : null;
        }

        if (basic != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.nickname = basic.optString("userName");
            userInfo.avatarUrl = basic.optString("customAvatar");
            data.putParcelable("userInfo", userInfo);
        }
        return data;
    }

}
