/*
 * Runs a cache-refreshing network fetch for one CacheDataOperation on a TaskExecutor thread, so
 * the caller is not blocked.
 */
package cn.lanvitor.net.cache;

import cn.lanvitor.module.debug.Logger;

class AsyncRequestTask implements Runnable {
    final CacheDataOperation operation;

    AsyncRequestTask(CacheDataOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        try {
            Logger.debug("%s Async Execute Task Request(%s)", 
                    "DataDroid#", operation.request.getPath());
            // Passing true lets a successful result be written back to the cache; a
            // ConnectionException is only logged.
            operation.fetchFromNetwork(true);
        } catch (cn.lanvitor.lib.datadroid.b.ConnectionException e) {
            Logger.error(e);
        }
    }
}
