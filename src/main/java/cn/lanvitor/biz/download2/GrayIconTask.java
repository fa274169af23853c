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

  GrayIconTask(MyGamesUpgradePage paramMyGamesUpgradePage, Drawable paramDrawable, ImageView paramImageView)
  {
    this.page = paramMyGamesUpgradePage;
    this.drawable = paramDrawable;
    this.imageView = paramImageView;
  }

  @Override
  public void run()
  {
    // No work happens on this thread. DesaturateTask applies the gray filter on the UI thread.
    TaskExecutor.runOnUiThread(new DesaturateTask(this));
  }
}
