/*
 * Clears the application's resource loader and answers with an empty Bundle, without reading the
 * request.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * 清除缓存的操作
 */
public class ClearCacheOperation implements cn.lanvitor.lib.datadroid.e.Operation {
    @Override
    public Bundle execute(Context context, Request request) {
        NineGameClientApplication.getInstance().getResourceLoader().clear();
        return new Bundle();
    }
    
}
