/*
 * Keeps decoded drawables in memory under string keys, bounded by a byte budget through
 * BitmapLruCache. put marks a drawable as cache-referenced before storing it, and get hides
 * entries that are no longer in use. release turns on the recycling that BitmapLruCache applies to
 * drawables removed afterwards.
 */
package cn.lanvitor.module.imagecache;

import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.module.debug.Logger;

/**
 * Bitmap内存缓存
 */
public class BitmapMemoryCache {
    private android.support.v4.util.LruCache lruCache;
    /**
     * Read by BitmapLruCache. Once release sets it, nothing clears it, so every later removal or
     * eviction recycles the bitmap outright.
     */
    boolean recycling;

    public BitmapMemoryCache(int bitmapCacheSize) {
        Logger.debug("BitmapCache#" + bitmapCacheSize + " bytes of memory will be used for bitmap caching.");
        lruCache = new BitmapLruCache(this, bitmapCacheSize);
    }

    /**
     * 将Bitmap放到内存中
     */
    public void put(String key, RecyclableBitmapDrawable drawable) {
        if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
            drawable.changeCacheRef(true);
            lruCache.put(key, drawable);
        }
    }

    /**
     * 从内存中获取Bitmap
     */
    public RecyclableBitmapDrawable get(String key) {
        RecyclableBitmapDrawable d = (RecyclableBitmapDrawable) lruCache.get(key);
        return (d == null || !d.isInUse()) ? null : d;
    }

    /**
     * 从内存中移除Bitmap
     *
     * @param key
     */
    public void remove(String key) {
        lruCache.remove(key);
    }

    /**
     * 清空缓存，并回收被移出的Bitmap
     */
    public void release() {
        recycling = true;
        lruCache.evictAll();
    }

}
