/*
 * Tapping the download popup switches to the "download_upgrade" tab at index 0 and then closes the
 * popup.
 */
package cn.lanvitor.biz.base.ui;

import android.view.View;

import cn.lanvitor.biz.util.AppUtils;

class PopupDismissListener implements View.OnClickListener {
  final DownloadPopupWindow popup;

  PopupDismissListener(DownloadPopupWindow popup) {
    this.popup = popup;
  }

  @Override
  public void onClick(View v) {
    AppUtils.switchToTab("download_upgrade", 0, null, null);
    popup.dismiss();
  }
}
