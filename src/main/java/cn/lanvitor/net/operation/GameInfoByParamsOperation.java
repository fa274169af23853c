/*
 * Sends the request's key and params strings as the two parameters of the call and returns the
 * response body unchecked under gameInfoObject.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

/**
 * 根据包装参数获取游戏信息
 *
 */
public class GameInfoByParamsOperation implements Operation {

    /**
     * PARAMS_KEY and KEY_NAME serve both as the request fields read and as the parameter names
     * sent, so each value passes through under the same name.
     */
    public static String PARAMS_KEY = "params";
    public static String KEY_NAME = "key";
    public static String GAME_INFO_OBJECT_KEY = "gameInfoObject";

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException {
        String url = RequestHelper.buildUrl(context, request.getPath());
        CacheDataOperation dataOperation = new CacheDataOperation(context, url, request);

        // 从请求中取出参数
        HashMap<String, String> paramsMap = new HashMap<>();
        String keyValue = request.getString(KEY_NAME);
        String paramsValue = request.getString(PARAMS_KEY);
        paramsMap.put(KEY_NAME,keyValue);
        paramsMap.put(PARAMS_KEY,paramsValue);

        // Parameters are set instead of post text, and no ApiRequest wrapper, gzip or redirect
        // setting is applied.
        dataOperation.setParameters(paramsMap);
        cn.lanvitor.lib.datadroid.d.ConnectionResult netResponse = dataOperation.execute();
        String result = netResponse.body;
        return wrapGameInfo(result);
    }

    /**
     * 根据包装参数获取游戏信息
     *
     * @param gameInfo 返回的游戏信息
     * @return Bundle 返回
     */
    private Bundle wrapGameInfo(String gameInfo) {
        Bundle bundle = new Bundle();
        // The body is passed on whatever it holds; callers do their own validation.
        bundle.putString(GAME_INFO_OBJECT_KEY, gameInfo);
        return bundle;
    }
}
