package cn.lanvitor.biz.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one headline row.
 */
class HeadlinesViewHolder {
  TextView tagView;
  ImageView picView;
  TextView titleView;
}
