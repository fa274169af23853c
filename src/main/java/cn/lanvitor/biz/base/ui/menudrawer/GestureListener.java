package cn.lanvitor.biz.base.ui.menudrawer;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands the vertical fling velocity to the drawer, which flings its WebView with it on release.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final SlidingDrawer drawer;

    GestureListener(SlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        drawer.setVelocityY(velocityY);
        return false;
    }
}
