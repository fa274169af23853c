package cn.lanvitor.module.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.app.NineGameClientApplication;

/**
 * The request cache: fresh texts are served, expired ones are still handed out as entries (served
 * stale while a refresh runs) but not as values, persisted ones outlive the process, and start-up
 * drops rows expired for more than a week.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void expiryRule() {
        CacheManager cache = NineGameClientApplication.getInstance().getNetRequester().getCacheManager();
        String fresh = cache.buildKey("body_1");
        String stale = cache.buildKey("body_2");
        String memoryOnly = cache.buildKey("body_3");
        String old = cache.buildKey("body_4");
        assertTrue(fresh.startsWith("request_"));

        cache.put(fresh, "fresh text", 60, true);
        cache.put(stale, "stale text", -10, true);
        cache.put(memoryOnly, "memory text", 60, false);
        cache.put(old, "old text", -8 * 24 * 3600, true);
        assertEquals("fresh text", cache.getValue(fresh));
        assertEquals("memory text", cache.getValue(memoryOnly));
        assertNull(cache.getValue(stale));
        assertEquals("stale text", cache.getEntry(stale).value);
        assertTrue(cache.getEntry(stale).isExpired());

        // another process (empty memory) starting up
        CacheManager next = new CacheManager(1024);
        next.init();
        assertEquals("fresh text", next.getValue(fresh));
        assertNull(next.getEntry(memoryOnly));
        assertEquals("stale text", next.getEntry(stale).value);
        assertNull(next.getEntry(old));

        cache.remove(fresh);
        assertNull(cache.getEntry(fresh));
        assertNull(new CacheManager(1024).getEntry(fresh));
    }
}
