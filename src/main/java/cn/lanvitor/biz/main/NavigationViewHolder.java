/*
 * Per-item cache of the icon, the badge view and the bound label, kept as the item view's tag.
 */
package cn.lanvitor.biz.main;

import android.widget.ImageView;
import android.widget.TextView;

class NavigationViewHolder {
  public NavigationViewHolder() {
  }

  TextView countView;
  ImageView icon;
  String label;
}
