/*
 * Answers a Request either from two cache entries or from the network, and writes network results
 * back into the cache. execute checks isCacheEnabled and, on a hit, rebuilds a ConnectionResult
 * from the cached body and header. On a miss it calls fetchFromNetwork, which runs the inherited
 * connection, stores the result through saveCache and passes any notify block to NotifyChecker. A
 * stale hit is still returned, while AsyncRequestTask repeats fetchFromNetwork(true) on another
 * thread.
 */
package cn.lanvitor.net.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonMapConverter;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheEntry;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.module.notify.NotifyChecker;
import cn.lanvitor.net.json.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves a request from the cache manager when request.isCacheEnabled() is true. It otherwise falls back to the
 * network and stores fresh results only when caching is enabled.
 */
public class CacheDataOperation extends cn.lanvitor.lib.datadroid.d.NetworkConnection {


    /**
     * Static, and reassigned from the application's net requester each time an instance is
     * constructed.
     */
    private static CacheManager cacheManager = null;

    public CacheDataOperation(Context context, String operationId, Request request) {
        super(context, operationId);
        this.request = request;
        cacheManager = NineGameClientApplication.getInstance().getNetRequester().getCacheManager();
    }
    
    Request request = null;

    @Override
    public cn.lanvitor.lib.datadroid.d.ConnectionResult execute() throws cn.lanvitor.lib.datadroid.b.ConnectionException {
    	int requestId = request.hashCode();
        Logger.debug("%s Execute Request", "DataDroid#");
        String requestBody, headerRespKey;
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = null;

        if (!request.isCacheEnabled()) {
        	Logger.debug("%s The Request(%s) Unenabled Cache", "DataDroid#", request.getPath());
            result = fetchFromNetwork(false);
        } else {
            // Keys are the request's hashCode with a prefix. For example, hashCode 42 gives
            // "body_42" and "header_42" before buildKey. saveCache builds them the same way, so
            // the two must stay in step.
            requestBody = "body_" + requestId;
            headerRespKey = "header_" + requestId;
            requestBody = cacheManager.buildKey(requestBody);
            headerRespKey = cacheManager.buildKey(headerRespKey);

            CacheEntry entry = cacheManager.getEntry(requestBody);
            CacheEntry header = cacheManager.getEntry(headerRespKey);

            // A missing entry or an empty value on either key goes to the network, which rewrites
            // both entries.
            if (entry == null || header == null 
            		|| TextUtils.isEmpty(entry.value) || TextUtils.isEmpty(header.value)) {
                result = fetchFromNetwork(true);
            } else {
                Logger.debug("%s Hit Cache Request(%s) Key: %s", 
                        "DataDroid#", request.getPath(), requestBody);
                // Only entries of type 1 are checked for staleness, and expireTime is compared in
                // seconds. An expireTime of 1000 against a clock of 1001 s counts as stale. The
                // stale value is still returned below.
                if (entry.type == 1 && entry.expireTime < System.currentTimeMillis() / 1000) {
                    //由于是stale cache, 所以异步开始刷新值.
                    refreshCacheAsync();
                }

                try {
                    // The cached header holds the map written by saveCache, so on a hit the status
                    // line sits under "status" rather than the null key. If parsing fails, the
                    // error is logged and result stays null.
                    HashMap status = (HashMap) JsonMapConverter.toMap(new JSONObject(header.value));
                    result = new cn.lanvitor.lib.datadroid.d.ConnectionResult(status, entry.value);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        return result;
    }

    private void refreshCacheAsync() {
        TaskExecutor.execute(new AsyncRequestTask(this));
    }

    private void saveCache(cn.lanvitor.lib.datadroid.d.ConnectionResult result) {
    	int cacheMaxAge = request.getMaxAge();
    	int requestId = request.hashCode();
        String requestBody = cacheManager.buildKey("body_" + requestId);
        String headerRespKey = cacheManager.buildKey("header_" + requestId);

        Logger.debug("%s Set Cache Request(%s)", "DataDroid#", request.getPath());
        // Body and header share the request's max age and persistence flag, so they expire
        // together.
        cacheManager.put(requestBody, result.body, cacheMaxAge, 
                request.isPersistent());
        cacheManager.put(headerRespKey, new JSONObject(convertStatusKey(result.headerMap)).toString(), 
                cacheMaxAge, request.isPersistent());
    }

    // moves the status line stored under the null key to "status"
    private Map convertStatusKey(Map status) {
        // Works on a copy, so the connection's own header map keeps its null key. The move is
        // needed because org.json's JSONObject refuses a null key when built from a map.
        Map map = new HashMap(status);
        map.put("status", map.get(null));
        map.remove(null);
        return map;
    }

    final cn.lanvitor.lib.datadroid.d.ConnectionResult fetchFromNetwork(boolean updateCache)
            throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        cn.lanvitor.lib.datadroid.d.ConnectionResult result = super.execute();
        
        ApiResponse response = new ApiResponse(result.body);
        // Empty bodies are not cached. A body whose JSON has no id is cached, and that includes
        // text that does not parse at all. A body with an id is cached only when its state code is
        // 2000000.
        if(updateCache && !result.body.equals("")) {
            if (response.getId() == null) {
                saveCache(result);
            } else if(response.getCode() == 2000000) {
                saveCache(result);
            } else {
            	Logger.debug("%s Do not Cache, The Request(%s) Result is failed", "DataDroid#", request.getPath());
            }
        }
        // Notify commands are handled on each network fetch, whether or not the result was cached.
        if (response.getNotify() != null) {
            Logger.debug("Request %s Have CMD: %s ", request.getRequestType(), response.getNotify());
            NotifyChecker.getInstance().handleResponse(response.getNotify());
        }
        return result;
    }

}
