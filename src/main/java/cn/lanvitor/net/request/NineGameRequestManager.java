/*
 * A single request manager for the process, built on RequestManager and bound to
 * NineGameRequestService, with a lazily built cache. getInstance and getCacheManager both lock the
 * class object, so each is created at most once.
 */
package cn.lanvitor.net.request;

import android.content.Context;

import cn.lanvitor.lib.datadroid.requestmanager.RequestManager;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.net.service.NineGameRequestService;

/**
 * Request Manager
 * 
 *
 */
public final class NineGameRequestManager extends RequestManager {
    
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static NineGameRequestManager instance;
    
    private static CacheManager mCacheManager;
    
    public static synchronized NineGameRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new NineGameRequestManager(context);
        }
        return instance;
    }
    
    private NineGameRequestManager(Context ctx) {
        super(ctx, NineGameRequestService.class);
    }
    
    public CacheManager getCacheManager() {
        synchronized (NineGameRequestManager.class) {
            if (mCacheManager == null) {
                // Capacity 1024 * 100 = 102400; init runs before the "request_" key prefix is set.
                mCacheManager = new CacheManager(1024 * 100);
                mCacheManager.init();
                mCacheManager.setKeyPrefix("request_");
            }
            return mCacheManager;
        }
    }
    
}
