/*
 * Loader callback that puts a finished drawable into the wrapped ImageView. A null drawable or a
 * failure leaves the default image set by BitmapLoader in place.
 */
package cn.lanvitor.module.imagecache;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 设置imageView的Drawable
 */
final class ImageViewTarget implements LoadListener {
    final ImageView v;

    ImageViewTarget(ImageView v) {
        this.v = v;
    }

    @Override
    public void onLoaded(String uri, Drawable d) {
        if (d != null) {
            v.setImageDrawable(d);
        }
    }

    @Override
    public void onFailed(String uri, Drawable d) {
        // do nothing
    }
}
