/*
 * Compares keyword strings by length: compareLength returns -1 when the first is shorter and 0
 * otherwise, so "ab" against "abc" gives -1 and the reverse gives 0.
 */
package cn.lanvitor.biz.search;

import java.util.Comparator;

class LengthComparator implements Comparator {
  final SearchHistoryAdapter adapter;

  LengthComparator(SearchHistoryAdapter adapter) {
    this.adapter = adapter;
  }

  public int compare(Object first, Object second) {
    return this.compareLength(((String) first), ((String) second));
  }

  public int compareLength(String first, String second) {
    int result = -1;
    if (first.length() >= second.length()) {
      result = 0;
    }

    return result;
  }
}
