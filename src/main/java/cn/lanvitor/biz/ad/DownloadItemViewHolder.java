/*
 * Holds the views of one download row; each row view carries it as its tag, so
 * DownloadListUpdater.findItemViewHolder can fetch it back and the update tasks and
 * DownloadStateRenderer.bindState can change texts, visibility and buttons in place.
 */
package cn.lanvitor.biz.ad;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;

public class DownloadItemViewHolder {
    public View rootView;
    public View contentView;
    public RecyclingImageView iconImage;
    public View divider;
    public ProgressBar progressBar;
    public TextView titleText;
    public TextView statusText;
    public TextView progressText;
    /**
     * bindState keeps exactly one of these two buttons visible and puts the action label on that
     * one.
     */
    public ListViewItemButton primaryButton;
    public ListViewItemButton secondaryButton;
    public RelativeLayout actionLayout;
    public LinearLayout extraLayout;
    public TextView tagText;
    public TextView sizeText;
    public RecyclingImageView wifiIcon;
    public View pauseView;
    public View resumeView;
    public TextView speedText;
    public TextView noticeText;
    public View noticeView;
    public View checkView;
    public View footerView;
    public TextView errorText;
    public int position;
    public TextView extraText;
    public View badgeView;
}
