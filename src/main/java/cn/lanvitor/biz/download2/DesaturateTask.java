package cn.lanvitor.biz.download2;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

class DesaturateTask
  implements Runnable
{
  final GrayIconTask task;

  DesaturateTask(GrayIconTask paramGrayIconTask)
  {
    this.task = paramGrayIconTask;
  }

  @Override
  public void run()
  {
    // mutate() keeps the gray filter off other drawables that share the same state.
    this.task.drawable.mutate();
    ColorMatrix localColorMatrix = new ColorMatrix();
    // Saturation 0 turns every pixel into its gray level.
    localColorMatrix.setSaturation(0.0F);
    ColorMatrixColorFilter localColorMatrixColorFilter = new ColorMatrixColorFilter(localColorMatrix);
    this.task.drawable.setColorFilter(localColorMatrixColorFilter);
    this.task.imageView.setBackgroundDrawable(this.task.drawable);
  }
}
