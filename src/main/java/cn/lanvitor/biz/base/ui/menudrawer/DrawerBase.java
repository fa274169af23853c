/*
 * Holds a menu view and a content view and moves the content by a pixel offset that subclasses
 * apply in applyOffset and draw a shadow for. setOffsetPixels stores the offset, applies it and
 * reports each whole-pixel change to the listener. animateTo either jumps to a target or starts
 * the Scroller and posts flingRunnable each frame, and continueFling follows the scroll to its
 * end. The state in mode changes only through setDrawerState. While a move runs the content is
 * drawn from a hardware layer.
 */
package cn.lanvitor.biz.base.ui.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A drawer: a menu view under a content view that is dragged or animated aside to show the menu.
 * Inflated from a layout, its first child goes into the menu and the others into the content.
 * States: 0 closed, 1 closing, 2 dragging, 4 opening, 8 open.
 */
public abstract class DrawerBase extends ViewGroup {

    static final int STATE_CLOSED = 0;
    static final int STATE_CLOSING = 1;
    static final int STATE_DRAGGING = 2;
    static final int STATE_OPENING = 4;
    static final int STATE_OPEN = 8;

    /**
     * Longest move in ms, and also the time a full-width move takes when no velocity is given.
     */
    private static final int MAX_ANIMATION_MS = 600;
    /**
     * Sizes in dp, turned into pixels in init: at density 2 the menu is 480 px, the edge 48 px and
     * close-enough 6 px.
     */
    private static final int MENU_SIZE_DP = 240;
    private static final int EDGE_SIZE_DP = 24;
    private static final int CLOSE_ENOUGH_DP = 3;

    protected FrameLayout menuView;
    protected FrameLayout contentView;
    protected int maxOffset;
    protected float offsetPixels;
    protected boolean menuOpen;
    protected boolean dragging;
    protected VelocityTracker velocityTracker;
    protected float lastX = -1;
    protected float lastY = -1;
    protected float downX = -1;
    protected float downY = -1;
    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;
    protected int edgeSize;
    protected int touchMode = 1;
    protected int maxVelocity;
    protected int touchSlop;
    protected boolean useTranslation = true;
    protected Drawable shadowDrawable;
    protected boolean parallaxEnabled = true;
    protected Scroller flinger;
    protected DrawerState state = DrawerState.scroll;
    /** The drawer's state, one of STATE_*. */
    protected int mode = STATE_CLOSED;
    /** Asked before a drag starts while set; nothing sets it in this app. */
    protected Object interceptListener;

    private DrawerPosition position = DrawerPosition.TOP;
    private OnDrawerStateChangeListener stateListener;
    private int closeEnough;
    /**
     * There is one shared instance, so removeCallbacks in cancelSettle drops any frame of the
     * fling still pending.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            continueFling();
        }
    };

    DrawerBase(Activity activity, int dragMode) {
        this(activity);
        touchMode = dragMode;
    }

    public DrawerBase(Context context) {
        this(context, null);
    }

    public DrawerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        maxOffset = (int) (MENU_SIZE_DP * density);
        edgeSize = (int) (EDGE_SIZE_DP * density);
        closeEnough = (int) (CLOSE_ENOUGH_DP * density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        menuView = new FrameLayout(context);
        contentView = new FrameLayout(context);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xff000000, 0x00000000});
        // Animated moves follow the quintic ease-out curve, so they start fast and slow down at
        // the end.
        flinger = new Scroller(context, SlidingDrawerInterpolator.INSTANCE);
    }

    /** Moves the children the layout gave after the menu and content into them. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // Children 0 and 1 stay in place, child 2 goes into the menu and the rest go into the
        // content. Removing from the end keeps the lower indices valid. Inserting each child at 0
        // while counting down keeps their order: children 3, 4 and 5 are added as [5], then [4,
        // 5], then [3, 4, 5].
        for (int i = count - 1; i >= 2; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (i == 2) {
                menuView.addView(child);
            } else {
                contentView.addView(child, 0);
            }
        }
    }

    public abstract void open(boolean animate);

    public abstract void close(boolean animate);

    protected abstract void applyOffset(int offsetPixels);

    protected abstract void peek();

    protected abstract void drawShadow(Canvas canvas);

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow is drawn over the children only while the content is offset, so a closed
        // drawer draws none.
        if (offsetPixels != 0) {
            drawShadow(canvas);
        }
    }

    public DrawerPosition getPosition() {
        return position;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setDrawerMoveStyle(DrawerState state) {
        this.state = state;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.stateListener = listener;
    }

    public int getDrawerState() {
        return mode;
    }

    public void closeDrawer(boolean animate) {
        close(animate);
    }

    /** The content is loaded: the menu opens at the next measure (offset -1, see onMeasure). */
    public void finishLoading() {
        offsetPixels = -1;
        requestLayout();
    }

    protected void setDrawerState(int newState) {
        // A repeated state is ignored, so the listener hears only real changes, old state first.
        if (newState != mode) {
            int oldState = mode;
            mode = newState;
            if (stateListener != null) {
                stateListener.onDrawerStateChange(oldState, newState);
            }
        }
    }

    protected void setOffsetPixels(float offset) {
        int oldOffset = (int) offsetPixels;
        offsetPixels = offset;
        // Only whole-pixel changes count: going from 10.3 to 10.8 stores the new float but neither
        // applies it nor notifies. menuOpen is true for any nonzero whole offset of either sign.
        if ((int) offset != oldOffset) {
            applyOffset((int) offset);
            menuOpen = (int) offset != 0;
            // The ratio is |offset| / maxOffset, so -240 of 480 gives 0.5. The maxOffset check
            // keeps a zero size from being divided by.
            if (stateListener != null && maxOffset != 0) {
                stateListener.onDrawerSlide(Math.abs(offset) / maxOffset, (int) offset);
            }
        }
    }

    protected void openAnimated() {
        open(true);
    }

    protected void closeAnimated() {
        close(true);
    }

    /** Moves the content to position, at once or in an animation whose speed follows velocity. */
    protected void animateTo(int position, int velocity, boolean animate) {
        // Any drag and any running settle are stopped first, so the move starts from the offset
        // the content has now.
        endDrag();
        cancelSettle();
        int startX = (int) offsetPixels;
        int dx = position - startX;
        // A zero distance or no animation jumps straight to the target and settles there: offset 0
        // means closed and any other value means open.
        if (dx == 0 || !animate) {
            setOffsetPixels(position);
            setDrawerState(position == 0 ? STATE_CLOSED : STATE_OPEN);
            stopLayerTranslation();
            return;
        }
        int duration;
        velocity = Math.abs(velocity);
        // With a velocity the time is four times what dx takes at that speed: dx 240 at 2000 px/s
        // gives 4 × 120 = 480 ms. Without one it scales with distance, so half of maxOffset takes
        // 300 ms. Both are capped at 600 ms, so 240 px at 1000 px/s (960 ms) takes 600.
        if (velocity > 0) {
            duration = 4 * Math.round(1000f * Math.abs((float) dx / velocity));
        } else {
            duration = (int) (MAX_ANIMATION_MS * Math.abs((float) dx / maxOffset));
        }
        duration = Math.min(duration, MAX_ANIMATION_MS);
        setDrawerState(position == 0 ? STATE_CLOSING : STATE_OPENING);
        // The hardware layer goes on before the first frame is posted, and continueFling or
        // cancelSettle removes it.
        beginMove();
        flinger.startScroll(startX, 0, dx, 0, duration);
        postOnAnimation(flingRunnable);
    }

    private void continueFling() {
        if (flinger.computeScrollOffset()) {
            // Each frame moves to the Scroller's current x and reposts. Once the scroll is done
            // the final x is applied so the drawer ends exactly on target.
            setOffsetPixels(flinger.getCurrX());
            postOnAnimation(flingRunnable);
        } else {
            int end = flinger.getFinalX();
            setOffsetPixels(end);
            setDrawerState(end == 0 ? STATE_CLOSED : STATE_OPEN);
            stopLayerTranslation();
        }
    }

    protected void cancelSettle() {
        removeCallbacks(flingRunnable);
        flinger.abortAnimation();
        stopLayerTranslation();
    }

    protected void clearDragState() {
        // Keeps the tracker for reuse. endDrag instead recycles it and sets it null, so a new
        // tracker is needed after that.
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }

    protected void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** A move begins: the content is drawn from a hardware layer while it moves. */
    protected void beginMove() {
        if (useTranslation && contentView.getLayerType() != LAYER_TYPE_HARDWARE) {
            contentView.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    private void stopLayerTranslation() {
        if (contentView.getLayerType() != LAYER_TYPE_NONE) {
            contentView.setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    /** An open menu this close to closed is taken as closed by a new touch. */
    protected boolean isTouchLocked() {
        // At density 2 closeEnough is 6 px, so any offset from -6 to 6 counts as closed.
        return Math.abs(offsetPixels) <= closeEnough;
    }

    /** While the menu shows, an upward move closes it rather than scrolling the page. */
    protected boolean shouldInterceptForPager() {
        return offsetPixels != 0;
    }

    protected void updateDrawerLayout() {
        // Clamps the size of the offset to maxOffset and keeps its sign: with maxOffset 480, -500
        // becomes -480 and 500 becomes 480.
        if (offsetPixels != 0 && Math.abs(offsetPixels) > maxOffset) {
            setOffsetPixels(offsetPixels > 0 ? maxOffset : -maxOffset);
        }
    }

    protected float getXVelocity(VelocityTracker tracker) {
        // Reads the velocity of the tracked pointer only. The tracker must have computed its
        // velocities first for this to give current values.
        return tracker.getXVelocity(activePointerId);
    }

    protected float getYVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity(activePointerId);
    }
}
