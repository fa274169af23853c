/*
 * Adapter for the tip-off list: setItems swaps in the whole article list and notifies the view,
 * and getView reads each GameArticle back through getItem to fill one TextView row.
 */
package cn.lanvitor.biz.main;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.GameArticle;

import java.util.ArrayList;

/**
 * One text row per tip-off article: "[category] title", spaced by the panel's itemSpacing.
 */
class TipoffAdapter extends BaseAdapter {
  final NewGameTipoffPanel panel;
  private ArrayList items;

  TipoffAdapter(NewGameTipoffPanel panel) {
    this.panel = panel;
  }

  void setItems(ArrayList items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list, as when no articles were parsed, counts as zero rows.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    // An out-of-range position gives null instead of throwing; getView then leaves the row's text
    // as it was.
    return items != null && position < items.size() ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView row = (TextView) convertView;
    // Style and padding are set only when a row is created, and recycled rows keep them. With
    // itemSpacing 4, the padding is 12 left and right and 8 top and bottom.
    if (row == null) {
      row = new TextView(panel.context);
      row.setSingleLine(true);
      row.setEllipsize(TextUtils.TruncateAt.END);
      row.setTextColor(panel.getResources().getColor(R.color.light_black));
      int spacing = panel.itemSpacing;
      row.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 2);
    }
    GameArticle article = (GameArticle) getItem(position);
    if (article != null) {
      row.setText(TextUtils.isEmpty(article.cateName) ? article.title : "[" + article.cateName + "] " + article.title);
    }
    return row;
  }
}
