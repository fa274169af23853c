/*
 * Gesture listener for ScrollAwareWebTab that passes each fling's vertical velocity to the host
 * page's drawer and returns the default fling result.
 */
package cn.lanvitor.biz.webpage;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TabFlingListener extends GestureDetector.SimpleOnGestureListener {
    final ScrollAwareWebTab tab;

    TabFlingListener(ScrollAwareWebTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
        float velocityX, float velocityY) {
        tab.host.drawer.setVelocityY(velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
