/*
 * Steps the drawer's header scroll from one value to another. Each run sets the scroll at the
 * eased fraction of the time gone by and reposts itself for the next frame until the time is up.
 * cancel stops it and removes any frame still pending.
 */
package cn.lanvitor.biz.base.ui.menudrawer;

import android.os.SystemClock;

/**
 * Moves the drawer's header scroll from one position to another over a given time, a frame at a time.
 */
class SettleRunnable implements Runnable {
    private final SlidingDrawer drawer;
    private final int from;
    private final int to;
    private final long duration;
    private final long startTime = SystemClock.uptimeMillis();
    private boolean cancelled = false;

    SettleRunnable(SlidingDrawer drawer, int from, int to, long duration) {
        this.drawer = drawer;
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    void cancel() {
        cancelled = true;
        drawer.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        // A duration of 0 or less jumps straight to the end. At 150 ms of 300 the progress is 0.5.
        float progress = duration <= 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        float eased = drawer.interpolator.getInterpolation(progress);
        drawer.setHeaderScroll(from + Math.round((to - from) * eased));
        if (progress < 1f) {
            drawer.postOnAnimation(this);
        }
    }
}
