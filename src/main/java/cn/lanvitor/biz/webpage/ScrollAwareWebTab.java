/*
 * Browser tab that loads its URL only once until loading is allowed again, and keeps the host
 * page's drawer in step with its scrolling. Scroll changes, touch release or cancel, and the start
 * of each touch all pass the current scroll Y to updateTouchMode, which sets the drawer's touch
 * mode and whether the drawer may intercept. Fling velocity reaches the drawer through
 * TabFlingListener.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.lanvitor.biz.base.browser.BrowserTab;

class ScrollAwareWebTab extends BrowserTab {
    final GameDetailNativePage host;

    /**
     * scrollPosition holds the last Y passed to updateTouchMode; loadBlocked stays true after the
     * first load until setLoadAllowed(true) is called.
     */
    private int scrollPosition = 0; private boolean loadBlocked = false;

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new TabFlingListener(this); private GestureDetector gestureDetector =
            new GestureDetector(getContext(), gestureListener);

    public ScrollAwareWebTab(GameDetailNativePage host, Context context) {
        super(context);
        this.host = host;
    }

    public void setLoadAllowed(boolean value) {
        loadBlocked = !value;
    }

    @Override
    public void loadResolvedUrl(String url) {
        // The first call loads the URL and blocks later calls, so switching back to a tab does not
        // reload it; TabClickListener allows loading again to force a reload.
        if (!loadBlocked) {
            loadBlocked = true; super.loadResolvedUrl(url);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int orgScrollY = getScrollY();

        try {
            // nudge the scroll position by one pixel and restore it
            if (action == MotionEvent.ACTION_DOWN) {
                scrollTo(getScrollX(), getScrollY() + 1);
                scrollTo(getScrollX(), orgScrollY);
            }

            if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                updateTouchMode(getScrollY());
            }

            gestureDetector.onTouchEvent(ev);
        } catch (Exception ex) {
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY); updateTouchMode(y);
    }

    public void reapplyScrollPolicy() {
        updateTouchMode(scrollPosition);
    }

    private void updateTouchMode(int currentY) {
        scrollPosition = currentY;

        // Example: at Y = 6 the drawer gets touch mode 0 and may not intercept; at Y = 5 or less
        // it gets touch mode 2 and may intercept.
        if (scrollPosition > 5) {
            host.drawer.setTouchMode(0);
            host.drawer.setAllowIntercept(false);
        } else {
            host.drawer.setTouchMode(2);
            host.drawer.setAllowIntercept(true);
        }
    }
}
