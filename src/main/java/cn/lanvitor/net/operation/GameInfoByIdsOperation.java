/*
 * Posts the request's gameIds string as the raw body and returns the response body unchecked under
 * gameInfos. It uses no ApiRequest wrapper and no gzip or redirect setting.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.module.debug.Logger;

/**
 * 根据ID获取游戏信息
 *
 * 
 */
public class GameInfoByIdsOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation dataOperation = new CacheDataOperation(context, url, request);

        String body = request.getString("gameIds");
        // The string is sent exactly as given, so it has to be the complete request body.
        dataOperation.setPostText(body);
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = dataOperation.execute();
        Logger.debug(result.body);
        return wrapGameInfos(result.body);
    }

    /**
     * 封装游戏信息
     *
     * @param gameInfos backed games info
     * @return Bundle backed Bundle
     */
    private Bundle wrapGameInfos(String gameInfos) {
        Bundle bundle = new Bundle();
        // No success check is made, so an error body reaches the caller in the same place as game
        // data.
        bundle.putString("gameInfos", gameInfos);
        return bundle;
    }
}
