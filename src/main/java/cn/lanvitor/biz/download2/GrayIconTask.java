/*
 * Background step of the page's setGrayIcon. It carries the icon and target view and only forwards
 * to the UI thread, where DesaturateTask grays the icon and sets it on the view.
 */
package cn.lanvitor.biz.download2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.lanvitor.lib.task.TaskExecutor;

class GrayIconTask
  implements Runnable
{
  final MyGamesUpgradePage page;
  final Drawable drawable;
  final ImageView imageView;

  GrayIconTask(MyGamesUpgradePage upgradePage, Drawable icon, ImageView iconView)
  {
    this.page = upgradePage;
    this.drawable = icon;
    this.imageView = iconView;
  }

  @Override
  public void run()
  {
    TaskExecutor.runOnUiThread(new DesaturateTask(this));
  }
}
