/*
 * Loader callback that sets a finished drawable as the wrapped view's background. Failures and
 * null drawables leave the default background set by BitmapLoader unchanged.
 */
package cn.lanvitor.module.imagecache;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 设置view的背景Drawable
 */
final class ViewBackgroundTarget implements LoadListener {
    final View v;

    ViewBackgroundTarget(View v) {
        this.v = v;
    }

    @Override
    public void onLoaded(String uri, Drawable d) {
        if (d != null) {
            v.setBackgroundDrawable(d);
        }
    }

    @Override
    public void onFailed(String uri, Drawable d) {
        // do nothing
    }
}
