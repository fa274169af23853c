package cn.lanvitor.biz.main.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势监听
 */
class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SlideView slideView;

    SlideGestureListener(final SlideView paramAdImageView) {
        this.slideView = paramAdImageView;
    }

    /**
     * Each callback casts the flipper's current view, so every flipper child must be a
     * SlidePageView. Returning true keeps the detector delivering scroll and fling events for this
     * touch.
     */
    @Override
    public boolean onFling(final MotionEvent paramMotionEvent1, final MotionEvent paramMotionEvent2, final float paramFloat1, final float paramFloat2) {
        ((SlidePageView) slideView.viewSwitcher.getCurrentView()).finishScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent paramMotionEvent1, final MotionEvent paramMotionEvent2, final float paramFloat1, final float paramFloat2) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).handleScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent paramMotionEvent) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).beginTouch(paramMotionEvent);
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent paramMotionEvent) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).handleTap(paramMotionEvent);
        return true;
    }
}
