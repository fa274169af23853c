/*
 * Runs on the UI thread after GrayIconTask posts it. It turns that task's drawable gray and sets
 * it as the image view's background.
 */
package cn.lanvitor.biz.download2;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

class DesaturateTask
  implements Runnable
{
  final GrayIconTask task;

  DesaturateTask(GrayIconTask grayIconTask)
  {
    this.task = grayIconTask;
  }

  @Override
  public void run()
  {
    this.task.drawable.mutate();
    ColorMatrix colorMatrix = new ColorMatrix();
    // A saturation of 0 removes all color and leaves only gray tones.
    colorMatrix.setSaturation(0.0F);
    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(colorMatrix);
    this.task.drawable.setColorFilter(grayFilter);
    this.task.imageView.setBackgroundDrawable(this.task.drawable);
  }
}
