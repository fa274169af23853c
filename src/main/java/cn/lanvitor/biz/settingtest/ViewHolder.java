/*
 * Field bundle for the download-item widgets, filled by TestDownloadPage.initServices and read by
 * showAdData and updateProgressView. initServices assigns every field except ratingBar, which
 * stays null, so code that uses it checks for null first.
 */
package cn.lanvitor.biz.settingtest;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;

class ViewHolder{
  public RecyclingImageView appIcon;
  public ImageView giftIcon;
  public ProgressBar progressBar;
  public LinearLayout speedLayout;
  public RecyclingImageView stateIcon;
  public TextView speedText;
  public TextView progressText;
  public LinearLayout contentLayout;
  public TextView appNameText;
  public TextView appInfoText;
  public RatingBar ratingBar;
  public ListViewItemButton itemButton;
  public ListViewItemButton installButton;
  
}
