package cn.lanvitor.biz.base.ui.menudrawer;

import android.view.animation.Interpolator;

/**
 * Eases out: fast at first, slowing to the end.
 */
final class SlidingDrawerInterpolator implements Interpolator {
    static final SlidingDrawerInterpolator INSTANCE = new SlidingDrawerInterpolator();

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
