package cn.lanvitor.biz.base.ui;

import android.os.AsyncTask;
import android.widget.LinearLayout;

/**
 * Slides a panel by the given margin offset: a positive offset expands it, a negative one collapses it.
 */
class SlideAnimationTask extends AsyncTask<Integer, Void, Integer> {
  final SlidingPanel panel;

  SlideAnimationTask(SlidingPanel panel) {
    this.panel = panel;
  }

  @Override
  protected Integer doInBackground(Integer... offsets) {
    return offsets[0];
  }

  @Override
  protected void onPostExecute(Integer offset) {
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
    if (offset > 0) {
      panel.expand(params, offset, panel.needAnimation);
    } else {
      panel.collapse(params, offset, panel.needAnimation);
    }
  }
}
