/*
 * Runs on the UI thread once the assistant image has downloaded: it decodes the file through the
 * activity into a BitmapDrawable and sets it as the image view's background.
 */
package cn.lanvitor.activity;

import android.graphics.drawable.BitmapDrawable;

class AssistantImageRunnable implements Runnable {
    final AssistantLoadListener callback;

    AssistantImageRunnable(AssistantLoadListener assistantLoadListener) {
        this.callback = assistantLoadListener;
    }

    @Override
    public void run() {
        BitmapDrawable bd = this.callback.activity.activity.loadBitmapDrawable(this.callback.activity.file.getAbsolutePath(), this.callback.activity.fileName);
        this.callback.activity.imageView.setBackgroundDrawable(bd);
        // 0 is View.VISIBLE and 8 is View.GONE, so the image is shown and the other view, when
        // present, is taken out of layout.
        this.callback.activity.imageView.setVisibility(0);
        if (this.callback.activity.view != null) {
            this.callback.activity.view.setVisibility(8);
        }
    }
}
