/*
 * Supplies headline rows from the panel's items list, and the count and items follow that list.
 * Rows are built in code on first use, with their holder kept as the tag. A recycled row is
 * rebound each time by setting its title, its picture and tag visibility, and its tag background.
 */
package cn.lanvitor.biz.main;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.imagecache.BitmapLoader;

/**
 * Rows of the headlines panel. A headline with a picture shows it at picWidth x picHeight with
 * rounded corners; a text headline shows its tag on the background pickColor gives that tag.
 */
class HeadlinesAdapter extends BaseAdapter {
  final HeadlinesPanel panel;

  HeadlinesAdapter(HeadlinesPanel panel) {
    this.panel = panel;
  }

  @Override
  public int getCount() {
    return panel.items == null ? 0 : panel.items.size();
  }

  @Override
  public Object getItem(int position) {
    // Past the end this gives null, and getView then returns the row unchanged.
    return panel.items != null && position < panel.items.size() ? panel.items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    HeadlinesViewHolder holder;
    if (convertView == null) {
      LinearLayout row = new LinearLayout(panel.context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      // Row padding is twice roundRadius, so a radius of 4 gives 8 px on each side. The tag gets
      // padding one radius wide on its left and right.
      int padding = panel.roundRadius * 2;
      row.setPadding(padding, padding, padding, padding);
      holder = new HeadlinesViewHolder();
      holder.tagView = new TextView(panel.context);
      holder.tagView.setTextColor(panel.getResources().getColor(R.color.white));
      holder.tagView.setPadding(panel.roundRadius, 0, panel.roundRadius, 0);
      row.addView(holder.tagView);
      holder.picView = new ImageView(panel.context);
      holder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      row.addView(holder.picView, new LinearLayout.LayoutParams(panel.picWidth, panel.picHeight));
      holder.titleView = new TextView(panel.context);
      holder.titleView.setTextColor(panel.getResources().getColor(R.color.light_black));
      holder.titleView.setPadding(padding, 0, 0, 0);
      // Zero width with weight 1 lets the title take whatever width the tag and picture leave.
      row.addView(holder.titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      row.setTag(holder);
      convertView = row;
    } else {
      holder = (HeadlinesViewHolder) convertView.getTag();
    }

    AdTextPicData item = (AdTextPicData) getItem(position);
    if (item == null) {
      return convertView;
    }
    holder.titleView.setText(item.stat.adWord);
    // Visibility is set in both branches because a recycled row may still show another headline's
    // picture or tag.
    if (!TextUtils.isEmpty(item.imageUrl)) {
      holder.picView.setVisibility(View.VISIBLE);
      BitmapLoader.displayImage(holder.picView, item.imageUrl, panel.picWidth, panel.picHeight,
          panel.roundRadius, R.drawable.bg_lg_s);
    } else {
      holder.picView.setVisibility(View.GONE);
    }
    int background = panel.pickColor(0, item.extra);
    // A result of -1 hides the tag; any other value is used as the background resource.
    if (background != -1) {
      holder.tagView.setVisibility(View.VISIBLE);
      holder.tagView.setBackgroundResource(background);
      holder.tagView.setText(item.extra);
    } else {
      holder.tagView.setVisibility(View.GONE);
    }
    return convertView;
  }
}
