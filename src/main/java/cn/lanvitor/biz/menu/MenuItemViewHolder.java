/*
 * Caches one menu row's views so a recycled row skips lookups.
 */
package cn.lanvitor.biz.menu;

import android.widget.ImageView;
import android.widget.TextView;

class MenuItemViewHolder {
    ImageView icon;
    TextView title;
    TextView badgeText;
    BadgeView badge;
}
