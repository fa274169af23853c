/*
 * Weighs and disposes of the entries of a BitmapMemoryCache. Each entry's weight is its bitmap's
 * byte count. When an entry leaves the LRU, its bitmap is either recycled or only unmarked as
 * cache-held, depending on the owning cache's recycling flag.
 */
package cn.lanvitor.module.imagecache;

import android.graphics.Bitmap;

import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;

class BitmapLruCache extends android.support.v4.util.LruCache {
    final BitmapMemoryCache cache;

    BitmapLruCache(BitmapMemoryCache cache, int bitmapCacheSize) {
        super(bitmapCacheSize);
        this.cache = cache;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onRemoved(evicted, (String) key, (RecyclableBitmapDrawable) oldValue, (RecyclableBitmapDrawable) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (RecyclableBitmapDrawable) value);
    }

    protected int bitmapSize(String key, RecyclableBitmapDrawable d) {
        Bitmap bitmap = d.getBitmap();
        // Weight is row bytes times height: for example, a 100x100 ARGB_8888 bitmap has 400 row
        // bytes and counts 40,000 bytes against the budget given to the constructor.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The LRU also calls this when put replaces an existing key or remove is called, not only on
     * eviction, so a replaced drawable is released as well.
     */
    protected void onRemoved(boolean evicted, String key, RecyclableBitmapDrawable oldBitmap,
                             RecyclableBitmapDrawable newBitmap) {
        if (cache.recycling) {
            Bitmap b = oldBitmap.getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } else {
            oldBitmap.changeCacheRef(false);
        }
    }

}
