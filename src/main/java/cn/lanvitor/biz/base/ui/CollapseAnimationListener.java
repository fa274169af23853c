/*
 * Animation listener that, when a panel's slide finishes, clears the panel's animation. It then
 * calls the panel's collapse with the stored layout params, offset and false. Start and repeat
 * events are ignored.
 */
package cn.lanvitor.biz.base.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Lays the panel out in its collapseed place once its slide animation ends.
 */
class CollapseAnimationListener implements Animation.AnimationListener {
  final SlidingPanel panel;
  final LinearLayout.LayoutParams params;
  final int offsetX;

  CollapseAnimationListener(SlidingPanel panel, LinearLayout.LayoutParams params, int offsetX) {
    this.panel = panel;
    this.params = params;
    this.offsetX = offsetX;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Clearing first stops the finished animation from applying its transformation before collapse
    // sets the final layout.
    panel.clearAnimation();
    // The third argument is false here, whereas SlideAnimationTask passes the panel's
    // needAnimation flag for the same parameter.
    panel.collapse(params, offsetX, false);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
