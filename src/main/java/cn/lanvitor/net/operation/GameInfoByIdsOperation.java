package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.a;
import cn.lanvitor.lib.datadroid.e.f;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.module.debug.Logger;

/**
 * 根据ID获取游戏信息
 *
 * 
 */
public class GameInfoByIdsOperation implements f {
    @Override
    public Bundle a(Context context, Request request) throws a {
        String url = RequestHelper.buildUrl(context, request.f());
        CacheDataOperation dataOperation = new CacheDataOperation(context, url, request);

        String body = request.k("gameIds");
        dataOperation.b(body);
        cn.lanvitor.lib.datadroid.d.c result = dataOperation.a();
        Logger.debug(result.b);
        return wrapGameInfos(result.b);
    }

    /**
     * 封装游戏信息
     *
     * @param gameInfos backed games info
     * @return Bundle backed Bundle
     */
    private Bundle wrapGameInfos(String gameInfos) {
        Bundle bundle = new Bundle();
        bundle.putString("gameInfos", gameInfos);
        return bundle;
    }
}
