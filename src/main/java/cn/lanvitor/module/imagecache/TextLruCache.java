/*
 * LRU cache for text entries, weighted at two units per character of the entry's value. For
 * example, a 500-character value counts 1000 against textCacheSize.
 */
package cn.lanvitor.module.imagecache;

class TextLruCache extends android.support.v4.util.LruCache {
    final CacheManager owner;

    TextLruCache(CacheManager manager, int textCacheSize) {
        super(textCacheSize);
        this.owner = manager;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return textSize((String) key, (CacheEntry) value);
    }

    protected int textSize(String url, CacheEntry e) {
        return e.value.length() * 2;
    }

}
