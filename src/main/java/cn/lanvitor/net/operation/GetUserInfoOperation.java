/*
 * Posts only the client info and turns a successful reply's data.basic object into a UserInfo
 * parcelable under "userInfo".
 */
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
public class GetUserInfoOperation implements cn.lanvitor.lib.datadroid.e.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException {
        String operationId = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation operation = new CacheDataOperation(context, operationId, request);
        operation.setGzipEnabled(true);
        operation.setFollowRedirects(true);
        ApiRequest header = RequestHelper.getClient(context);
        operation.setPostText(header.toString());
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = operation.execute();
        return toBundle(netResponse.body);
    }

    private Bundle toBundle(String responseBody) throws cn.lanvitor.lib.datadroid.b.DataException {

        Bundle data = new Bundle();
        ApiResponse response = new ApiResponse(responseBody);
        // A failed reply throws DataException rather than returning an empty Bundle.
        if (!response.isSuccess()) throw new cn.lanvitor.lib.datadroid.b.DataException();
        JSONObject respObj = (JSONObject) response.getData();
        JSONObject basic = null;
        if (respObj != null) {
            // basic stays null when data is missing or its "basic" is not an object. The Bundle is
            // then returned without "userInfo".
            basic = respObj.has("basic") ? respObj.optJSONObject("basic") : null;
        }

        if (basic != null) {
            UserInfo userInfo = new UserInfo();
            // optString gives an empty string rather than null when userName or customAvatar is
            // absent, so both fields are non-null.
            userInfo.nickname = basic.optString("userName");
            userInfo.avatarUrl = basic.optString("customAvatar");
            data.putParcelable("userInfo", userInfo);
        }
        return data;
    }

}
