/*
 * Caches the five views of one dropdown row, so the adapter can rebind a recycled row without
 * looking them up again.
 */
package cn.lanvitor.biz.search;

import android.widget.ImageView;
import android.widget.TextView;

public class SearchHistoryViewHolder {
  public ImageView addBgButton;
  public ImageView addButton;
  public TextView clearButton;
  public ImageView iconView;
  public TextView keywordView;
  final SearchViewPage page;

  public SearchHistoryViewHolder(SearchViewPage page) {
    this.page = page;
  }
}
