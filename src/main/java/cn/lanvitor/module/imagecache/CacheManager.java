package cn.lanvitor.module.imagecache;

import cn.lanvitor.model.db.CacheDao;
import cn.lanvitor.model.db.DaoFactory;

/**
 * Text cache in two levels: a size-bounded memory cache and the cache table. Entries keep their
 * expiry time; getEntry also hands out stale entries, getValue only fresh ones.
 */
public class CacheManager {
    /** Rows expired for longer than this (seconds) are dropped from the table by init(). */
    private static final int STALE_KEEP_SECONDS = 7 * 24 * 3600;

    private final TextLruCache memoryCache;
    private String keyPrefix = "";

    public CacheManager(int textCacheSize) {
        memoryCache = new TextLruCache(this, textCacheSize);
    }

    public void init() {
        getDao().deleteExpiredCache(STALE_KEEP_SECONDS);
    }

    public void setKeyPrefix(String prefix) {
        keyPrefix = prefix == null ? "" : prefix;
    }

    public String buildKey(String key) {
        return keyPrefix + key;
    }

    /**
     * Returns the entry from memory, else from the table (and keeps it in memory), or null. The
     * entry may be expired.
     */
    public CacheEntry getEntry(String key) {
        if (key == null) {
            return null;
        }
        CacheEntry entry = (CacheEntry) memoryCache.get(key);
        if (entry == null) {
            entry = getDao().getCache(key);
            if (entry != null && entry.value != null) {
                memoryCache.put(key, entry);
            }
        }
        return entry;
    }

    /**
     * Returns the cached text while it has not expired, otherwise null.
     */
    public String getValue(String key) {
        CacheEntry entry = getEntry(key);
        if (entry == null || entry.isExpired()) {
            return null;
        }
        return entry.value;
    }

    /**
     * Caches value for maxAge seconds; with persist it is also written to the table, so it
     * outlives the process.
     */
    public void put(String key, String value, int maxAge, boolean persist) {
        if (key == null || value == null) {
            return;
        }
        long expireTime = System.currentTimeMillis() / 1000 + maxAge;
        memoryCache.put(key, new CacheEntry(value, expireTime, 1));
        if (persist) {
            getDao().putCache(key, value, expireTime);
        }
    }

    public void remove(String key) {
        if (key == null) {
            return;
        }
        memoryCache.remove(key);
        getDao().removeCache(key);
    }

    /**
     * Drops every cached text, in memory and in the table.
     */
    public void clear() {
        memoryCache.evictAll();
        getDao().clearCache();
    }

    private CacheDao getDao() {
        return DaoFactory.getDao(CacheDao.class);
    }
}
