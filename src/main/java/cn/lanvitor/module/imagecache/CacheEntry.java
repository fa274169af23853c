package cn.lanvitor.module.imagecache;

/**
 * One cached text. expireTime is in epoch seconds; type 1 marks an entry that expires.
 */
public class CacheEntry {
    public String value;
    public long expireTime;
    public int type;

    public CacheEntry(String value, long expireTime, int type) {
        this.value = value;
        this.expireTime = expireTime;
        this.type = type;
    }

    public boolean isExpired() {
        return expireTime < System.currentTimeMillis() / 1000;
    }
}
