package cn.lanvitor.app;

import android.support.v4.util.LruCache;

final class WeightedStringCache extends LruCache {
  WeightedStringCache(final int n) {
    super(n);
  }

  @Override
  protected int sizeOf(final Object o, final Object o2) {
    return this.weigh((String)o, (String)o2);
  }
  
  // Size in bytes: two per char of the value.
  protected int weigh(final String s, final String s2) {
    return s2.length() * 2;
  }
}
