/*
 * Builds item views from the navigation labels held by NavigationPanel; each view shows an icon
 * chosen by its label text and a gift badge that the panel updates. The adapter keeps no data of
 * its own, so items change only when panel.navNames changes and the adapter is notified.
 */
package cn.lanvitor.biz.main;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;

public class NavigationAdapter extends BaseAdapter {
  public NavigationAdapter(NavigationPanel navigationPanel) {
    super();
    this.panel = navigationPanel;
  }

  final NavigationPanel panel;

  @Override
  public int getCount() {
    // A null name array counts as an empty list.
    return panel.navNames == null ? 0 : panel.navNames.length;
  }

  @Override
  public Object getItem(int position) {
    return panel.navNames[position];
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NavigationViewHolder holder = null;

    String labelText = (String) getItem(position);
    View v = convertView;

    // A new view caches its child views in a holder stored as the view's tag; a recycled view
    // reuses that holder and only rebinds the label.
    if (v == null) {
      // Inflated without a parent, so root layout params in the item layout are not applied.
      v = panel.inflater.inflate(R.layout.navigation_item, null);

      holder = new NavigationViewHolder();
      holder.icon = (ImageView) v.findViewById(R.id.item_icon);
      holder.countView = (TextView) v.findViewById(R.id.count);
      holder.label = labelText;

      v.setTag(holder);
    } else {
      holder = (NavigationViewHolder) v.getTag();
      holder.label = labelText;
    }

    // A label matching none of the six strings leaves the drawable null, which clears any icon
    // left on a recycled view. Labels must be non-null, because the last two checks call equals on
    // the label itself.
    Drawable bmp = null;
    Resources resources = panel.getResources();
    if ("网游".equals(labelText)) {
      bmp = resources.getDrawable(R.drawable.entrance_netgame_selector);
    } else if ("新游".equals(labelText)) {
      bmp = resources.getDrawable(R.drawable.entrance_new_selector);
    } else if ("论坛".equals(labelText)) {
      bmp = resources.getDrawable(R.drawable.entrance_bbs_selector);
    } else if ("礼包".equals(labelText)) {
      bmp = resources.getDrawable(R.drawable.entrance_gift_selector);
    } else if (labelText.equals("破解")) {
      bmp = resources.getDrawable(R.drawable.entrance_crack_selector);
    } else if (labelText.equals("必玩")) {
      bmp = resources.getDrawable(R.drawable.entrance_play_selector);
    }

    // setBackground exists only from API 16, so older releases use the deprecated setter.
    if (Build.VERSION.SDK_INT < 16) {
      holder.icon.setBackgroundDrawable(bmp);
    } else {
      holder.icon.setBackground(bmp);
    }
    panel.updateGiftBadge(holder.countView, labelText);
    return v;
  }
}
