/*
 * LruCache with the default per-entry size of one, so n caps the entry count.
 */
package cn.lanvitor.app;

import android.support.v4.util.LruCache;

final class SizeLimitedCache extends LruCache {
  SizeLimitedCache(final int n) {
    super(n);
  }
}
