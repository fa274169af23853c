/*
 * Routes gesture callbacks from a GestureDetector to whichever page the owner's viewSwitcher
 * currently shows, so drag and tap state always lives on the visible SlidePageView. Each callback
 * returns true, marking the gesture consumed.
 */
package cn.lanvitor.biz.main.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势监听
 */
class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SlideView slideView;

    SlideGestureListener(final SlideView owner) {
        this.slideView = owner;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        ((SlidePageView) slideView.viewSwitcher.getCurrentView()).finishScroll(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).handleScroll(e1, e2, distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).beginTouch(e);
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        ((SlidePageView) this.slideView.viewSwitcher.getCurrentView()).handleTap(e);
        return true;
    }
}
