/*
 * Lays out a content view over a menu view and shifts the content by offsetPixels along one axis,
 * either by translation or by layout offsets, while the menu follows with a parallax offset. It
 * also shares vertical and horizontal touch gestures among the drawer, a child ViewPager, a child
 * WebView and the parent ViewGroup. dispatchTouchEvent classifies each gesture from raw
 * coordinates and picks an interceptMode. That mode decides whether the parent scrolls through the
 * Scroller and computeScroll, or whether the drawer or its children get the events. Synthetic
 * CANCEL, DOWN and MOVE events are sent when the owner changes mid-gesture. The intercept field
 * then short-circuits onInterceptTouchEvent; otherwise the edge-drag logic in
 * onInterceptTouchEvent and onTouchEvent moves the offset and settles it on release.
 */
package cn.lanvitor.biz.base.ui.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.Scroller;

import cn.lanvitor.biz.base.ui.CustomViewPager;

/**
 * 可滑动的抽屉
 *
 * A sliding drawer that also coordinates touch scrolling between its parent,
 * a child ViewPager and a child WebView.
 */
public class SlidingDrawer extends DrawerBase {

    /**
     * Pending settle runnable posted by settleDrawer; kept so the next settle can cancel it before
     * posting a new one, leaving at most one queued from here.
     */
    private SettleRunnable settleRunnable;
    /**
     * Half the display height in pixels, computed once in init; computeScroll stops applying
     * parent scroll at this depth and scrollByVelocity uses it for its resistance bands.
     */
    private int halfHeight;
    /**
     * 拖动的状态
     * 0：未确定
     * 1：竖直方向
     * 2：水平方向
     */
    private int dragState = 0;
    /**
     * 子WebView
     * */
    private View childWebView = null;
    /**
     * 子ViewPager
     * */
    private ViewPager childViewPager = null;
    /**
     * 是否允许打断
     * */
    private boolean allowIntercept = true;
    /**
     * 记录按下的原始位置
     */
    private float downRawX = -1;
    /**
     * Screen coordinates of the ACTION_DOWN seen by dispatchTouchEvent; each MOVE measures its
     * total displacement from here, so the chosen direction depends on the whole gesture rather
     * than on per-event deltas.
     */
    private float downRawY = -1;
    /**
     * 打断类型
     * 0：未打断
     * 1：拦截给ViewPager
     * 16：拦截给子控件（水平滑动）
     * 256：拦截给WebView
     * 4096：父控件滚动抽屉
     */
    private int interceptMode = 0;
    /**
     * 记录最后划动的事件
     */
    private MotionEvent lastEvent = null;

    /**
     * 动画效果
     */
    Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Drives the parent's vertical scroll. Its final Y is treated as the accumulated target, so
     * smoothScrollBy chains new deltas onto the previous target rather than onto the position
     * currently shown.
     */
    private Scroller scroller = new Scroller(getContext());


    /**
     * Vertical velocity supplied through setVelocityY; settleOnRelease and flingWebView read it
     * and reset it to 0, and resetTouchState clears it on every touch down.
     */
    float velocityY = 0f;


    /**
     * Handles interpreting gestures from the user.
     */
    private android.view.GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

    /**
     * The gesture detector detects various gestures and events using the
     * supplied MotionEvents.
     */
    private android.view.GestureDetector gestureDetector = new android.view.GestureDetector(getContext(), gestureListener);

    /**
     * 拦截设置
     * 0：按抽屉逻辑判断
     * 1：始终拦截
     * 16：不拦截
     */
    private int intercept = 0;

    /**
     * Constructs a sliding drawer for the given activity.
     *
     * @param activity The activity to wrap.
     * @param dragMode The drag mode for the drawer.
     */
    SlidingDrawer(Activity activity, int dragMode) {
        super(activity, dragMode);
    }

    /**
     * Constructs a sliding drawer.
     *
     * @param context The context to wrap.
     */
    public SlidingDrawer(Context context) {
        super(context);
    }

    /**
     * Constructs a sliding drawer.
     *
     * @param context The context to wrap.
     * @param attrs   The attributes to setup the sliding drawer.
     */
    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * 设置子WebView
     * */
    public void setChildWebView(View childWebView) {
        this.childWebView = childWebView;
    }

    /**
     * 设置子ViewPager
     * */
    public void setChildViewPager(ViewPager viewPager) {
        // childViewPager is cast to CustomViewPager on every touch down and intercept switch, so
        // it has to be set, with that type, before touches arrive.
        this.childViewPager = viewPager;
    }

    /**
     * 设置是否允许拦截，用于MenuDrawer
     * */
    public void setAllowIntercept(boolean allow) {
        // When the WebView currently owns the vertical gesture (interceptMode 256), changing the
        // flag runs settleOnRelease at once, which opens the drawer animated if velocityY is
        // positive and the other settle conditions hold.
        allowIntercept = allow;
        if (256 == interceptMode) {
            /*
             * 当前由WebView处理滑动
             * */
            settleOnRelease();
        }
    }

    /**
     * Constructs a sliding drawer.
     *
     * @param context  The context to wrap.
     * @param attrs    The attributes to setup the sliding drawer.
     * @param defStyle The default style.
     */
    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes the sliding drawer, adds the menu and content views and
     * records half of the display height.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        // The menu is added before the content, so the content is drawn on top and hides the menu
        // while the offset is 0.
        super.addView(this.menuView, -1, new ViewGroup.LayoutParams(-1, -1));
        super.addView(this.contentView, -1, new ViewGroup.LayoutParams(-1, -1));
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getHeight here is the display height, not this view's; for example a 1920 px display
        // gives halfHeight 960.
        halfHeight = (int) (display.getHeight() * 0.5f);
    }

    /**
     * Opens the drawer according to the sliding position.
     */
    @Override
    public void open(boolean animate) {
        // Every position opens by maxOffset: LEFT and TOP use a positive offset, RIGHT and BOTTOM
        // a negative one, the same sign convention moveBy clamps to and applyOffset applies. The
        // second animateTo argument is the one finishDrag fills with a drag velocity, here 0.
        int dx = 0;
        switch (getPosition()) {
            case LEFT:
                dx = maxOffset;
                break;
            case RIGHT:
                dx = -maxOffset;
                break;
            case TOP:
                dx = maxOffset;
                break;
            case BOTTOM:
                dx = -maxOffset;
                break;
            default:
                break;
        }
        animateTo(dx, 0, animate);
    }

    /**
     * Closes the drawer.
     */
    @Override
    public void close(boolean animate) {
        animateTo(0, 0, animate);
    }

    // Dynamically set margins/translations to move the view
    @Override
    protected void applyOffset(int offsetPixels) {
        // With translation the content keeps its layout and is shifted by a transform. Otherwise
        // offsetTopAndBottom and offsetLeftAndRight take deltas, so the current edge is subtracted
        // to land exactly on offsetPixels; for example top 40 and offset 100 shifts by 60.
        if (useTranslation) {
            switch (getPosition()) {
                case TOP:
                case BOTTOM:
                    contentView.setTranslationY(offsetPixels);
                    break;
                case LEFT:
                case RIGHT:
                default:
                    contentView.setTranslationX(offsetPixels);
                    break;
            }
        } else {
            switch (getPosition()) {
                case TOP:
                case BOTTOM:
                    contentView.offsetTopAndBottom((offsetPixels - contentView.getTop()));
                    break;
                case LEFT:
                case RIGHT:
                default:
                    contentView.offsetLeftAndRight((offsetPixels - contentView.getLeft()));
                    break;
            }
        }
        // applyParallax takes its direction and open ratio from the offsetPixels field; the
        // argument only decides the closed-state branches and the menu's visibility.
        applyParallax(offsetPixels);
        invalidate();
    }

    /**
     * Peeks at the side of the menu drawer.
     */
    @Override
    protected void peek() {
        switch (getPosition()) {
            case RIGHT:
            case BOTTOM:
                // The peek scrolls the flinger a third of maxOffset toward the open side over 5000
                // ms; for example maxOffset 300 on RIGHT or BOTTOM ends at -100, on LEFT or TOP at
                // 100.
                int endPeek = -maxOffset / 3;
                flinger.startScroll(0, 0, endPeek, 0, 5000);
                break;
            case LEFT:
            case TOP:
            default:
                endPeek = maxOffset / 3;
                flinger.startScroll(0, 0, endPeek, 0, 5000);
                break;
        }

    }

    // Re-applies the current offset after a size change
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the stored offset after the resize so the content and menu positions agree
        // with offsetPixels again.
        applyOffset((int) offsetPixels);
    }

    // Draws a simple drop shadow on the side of the content
    @Override
    protected void drawShadow(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int offset = (int) offsetPixels;
        // openRatio runs from 0 when closed to 1 at maxOffset, so the shadow alpha fades from 0xb9
        // (185) to 0 as the drawer opens; half open gives 92.
        float openRatio = Math.abs(offsetPixels) / maxOffset;
        switch (getPosition()) {
            case LEFT:
                shadowDrawable.setBounds(0, 0, offset, height);
                break;
            case TOP:
                shadowDrawable.setBounds(0, 0, width, offset);
                break;
            case RIGHT:
                // For RIGHT and BOTTOM the offset is negative, so offset + width (or + height) is
                // the content's trailing edge, and the shadow covers the strip between it and the
                // view edge.
                shadowDrawable.setBounds(offset + width, 0, width, height);
                break;
            case BOTTOM:
                shadowDrawable.setBounds(0, offset + height, width, height);
                break;
        }
        shadowDrawable.setAlpha((int) (0xb9 * (1 - openRatio)));
        shadowDrawable.draw(canvas);
    }

    // Positions the menu and content views
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // With translation the content is laid out at the origin and moved only by setTranslation;
        // otherwise the offset is built into the layout position along the drawer axis.
        if (useTranslation) {
            contentView.layout(0, 0, width, height);
        } else {
            int offset = (int) offsetPixels;
            if (getPosition() == DrawerPosition.LEFT || getPosition() == DrawerPosition.RIGHT) {
                contentView.layout(offset, 0,
                        width + offset, height);
            } else {
                contentView.layout(0, offset,
                        width, height + offset);
            }
        }
        // The menu is laid out only maxOffset thick against its own edge, matching the depth
        // onMeasure gave it.
        switch (getPosition()) {
            case LEFT:
                menuView.layout(0, 0, maxOffset, height);
                break;
            case TOP:
                menuView.layout(0, 0, width, maxOffset);
                break;
            case RIGHT:
                menuView.layout(width - maxOffset, 0, width, height);
                break;
            case BOTTOM:
                menuView.layout(0, height - maxOffset, width, height);
                break;
        }
    }

    /**
     * Applies the parallax offset of the menu content at the specified offset
     *
     * @param offset Pixels to offset from current position
     */
    private void applyParallax(int offset) {
        // Returns early when parallax is off or maxOffset is 0, which also keeps the open-ratio
        // division below away from a zero divisor.
        if (!parallaxEnabled || maxOffset == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        DrawerPosition position = getPosition();
        int openWidth = maxOffset;
        // direction is the sign of offsetPixels, so the same parallax formula serves the positive
        // offsets of LEFT/TOP and the negative ones of RIGHT/BOTTOM.
        int direction = (int) (offsetPixels / Math.abs(offsetPixels));
        float openRatio = Math.abs(offsetPixels) / openWidth;
        float parallaxFactor = -1;
        if (DrawerState.fold == state) {
            parallaxFactor = -0.25f;
        }

        // parallaxOffset is factor times the remaining closed distance times direction. For
        // example factor -1, maxOffset 300, offset 100: ratio 1/3, remaining 200, result -200, so
        // the menu trails 200 px behind its open place. In fold state the factor -0.25 moves it a
        // quarter as far.
        int parallaxOffset = (int) (parallaxFactor * ((1 - openRatio) * openWidth) * direction);
        switch (position) {
            case LEFT:
                if (useTranslation) {
                    if (offset > 0) {
                        menuView.setTranslationX(parallaxOffset);
                    }
                    else {
                        // Once the offset is no longer positive the menu is parked a full
                        // openWidth beyond its edge, out of view.
                        menuView.setTranslationX(-openWidth);
                    }
                } else {
                    menuView.offsetLeftAndRight((parallaxOffset - menuView.getLeft()));
                    // offsetLeftAndRight takes a delta, hence subtracting the current left; the
                    // menu is hidden while the offset is 0 so it cannot show through.
                    menuView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                break;

            case TOP:
                if (useTranslation) {
                    if (offset > 0) {
                        menuView.setTranslationY(parallaxOffset);
                    }
                    else {
                        menuView.setTranslationY(-openWidth);
                    }
                } else {
                    menuView.offsetTopAndBottom((parallaxOffset - menuView.getTop()));
                    menuView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                break;

            case RIGHT:
                if (useTranslation) {
                    if (offset != 0) {
                        menuView.setTranslationX(parallaxOffset);
                    }
                    else {
                        menuView.setTranslationX(openWidth);
                    }
                } else {
                    // getRight() - width is how far the menu's right edge sits from the drawer's
                    // right edge, so this delta puts the right edge at width + parallaxOffset.
                    int targetLeft = (parallaxOffset - (menuView.getRight() - width));
                    menuView.offsetLeftAndRight(targetLeft);
                    menuView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                break;

            case BOTTOM:
                if (useTranslation) {
                    if (offset != 0) {
                        menuView.setTranslationY(parallaxOffset);
                    }
                    else {
                        menuView.setTranslationY(openWidth);
                    }
                } else {
                    // Same approach as RIGHT on the vertical axis: the delta places the menu's
                    // bottom edge at height + parallaxOffset.
                    int targetTop = (parallaxOffset - (menuView.getBottom() - height));
                    menuView.offsetTopAndBottom(targetTop);
                    menuView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Measures the menu along the sliding axis with the maximum offset and the
     * content with the full size.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Both sizes must be known because the menu and content are sized directly from them
        // below.
        if (widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("Must measure with an exact size");
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An offsetPixels of -1 triggers open(false) before measuring, so the drawer starts fully
        // open in that case.
        if (offsetPixels == -1) {
            open(false);
        }
        int menuWidthMeasureSpec;
        int menuHeightMeasureSpec;
        switch (getPosition()) {
            case TOP:
            case BOTTOM:
                menuWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
                // The menu is measured maxOffset deep along the sliding axis and at full size
                // across it.
                menuHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, maxOffset);
                break;
            case LEFT:
            case RIGHT:
            default: {
                menuWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, maxOffset);
                menuHeightMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, height);
                break;
            }
        }
        menuView.measure(menuWidthMeasureSpec, menuHeightMeasureSpec);

        int contentWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
        int contentHeightMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, height);
        contentView.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);
        setMeasuredDimension(width, height);
        updateDrawerLayout();
    }

    /**
     * 判断是否需要响应动作
     */
    private boolean isChildVisible(int x, int y) {
        // Returns whether the point lies on the content side of the content's leading edge as
        // given by ViewEdges; for example LEFT with that edge at 250 returns true for x 300 and
        // false for x 200.
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        boolean bRet = false;
        switch (getPosition()) {
            case LEFT:
                left = ViewEdges.getLeft(contentView);
                bRet = left < x;
                break;

            case TOP:
                top = ViewEdges.getTop(contentView);
                bRet = top < y;
                break;

            case RIGHT:
                right = ViewEdges.getRight(contentView);
                bRet = right > x;
                break;

            case BOTTOM:
                bottom = ViewEdges.getBottom(contentView);
                bRet = bottom > y;
                break;

            default:
                break;
        }
        return bRet;
    }

    // Returns if we start the touch inside of the dragged edge
    protected boolean isTouchOnEdge(int x, int y) {
        // Uses downX and downY rather than the parameters (RIGHT overwrites x with downX). Closed,
        // the touch must start within edgeSize of the drawer's edge; open, it must start over the
        // content, for example LEFT open at 300 accepts downX 300 or more.
        switch (getPosition()) {
            case LEFT:
                return ((!menuOpen && downX <= edgeSize) || (menuOpen && downX >= offsetPixels));
            case TOP:
                return ((!menuOpen && downY <= edgeSize) || (menuOpen && downY >= offsetPixels));
            case RIGHT:
                x = (int) downX;
                int width = getWidth();
                return ((!menuOpen && x >= width - edgeSize) || (menuOpen && x <= width + offsetPixels));
            case BOTTOM:
                int height = getHeight();
                return ((!menuOpen && downY >= height - edgeSize) || (menuOpen && downY <= height + offsetPixels));
        }
        return false;
    }

    // Returns if we should start the drag
    protected boolean shouldStartDrag(int x, int y, float dx, float dy) {
        // Closed, a drag starts only from the edge strip and only when moving in the opening
        // direction (dx positive for LEFT, negative for RIGHT, and likewise dy). Open, any point
        // over the content qualifies. TOP also accepts any downward drag while closed when
        // touchMode is 2.
        switch (getPosition()) {
            case LEFT:
                return (!menuOpen && downX <= edgeSize && dx > 0)
                        || (menuOpen && x >= offsetPixels);

            case TOP:
                return (!menuOpen && downY <= edgeSize && dy > 0)
                        || (menuOpen && y >= offsetPixels)
                        || (!menuOpen && dy > 0 && 2 == touchMode);

            case RIGHT: {
                int width = getWidth();
                return (!menuOpen && downX >= width - edgeSize && dx < 0)
                        || (menuOpen && x <= width + offsetPixels);
            }
            case BOTTOM: {
                int height = getHeight();
                return (!menuOpen && downY >= height - edgeSize && dy < 0)
                        || (menuOpen && y <= height + offsetPixels);
            }
        }
        return false;
    }

    // Moves the drawer either closing or opening, according to the direction we are moving
    protected void moveBy(float dx, float dy) {
        switch (getPosition()) {
            case LEFT:
                // Clamps the new offset to 0..maxOffset for LEFT and TOP and to -maxOffset..0 for
                // RIGHT and BOTTOM; for example LEFT at 280 moved by 50 with maxOffset 300 stops
                // at 300.
                setOffsetPixels(Math.min(Math.max(offsetPixels
                        + dx, 0), maxOffset));
                break;
            case TOP:
                setOffsetPixels(Math.min(Math.max(offsetPixels
                        + dy, 0), maxOffset));
                break;
            case RIGHT:
                setOffsetPixels(Math.max(Math.min(offsetPixels
                        + dx, 0), -maxOffset));
                break;
            case BOTTOM:
                setOffsetPixels(Math.max(Math.min(offsetPixels
                        + dy, 0), -maxOffset));
                break;
        }
    }

    /**
     * After a real drag, the tracker velocity in pixels per second, capped at maxVelocity, alone
     * picks the target: open if moving in the opening direction, closed otherwise, whatever the
     * offset; LEFT released at velocity -10 closes even at 290. Without a drag, LEFT, RIGHT and
     * BOTTOM close on a touch released over the content.
     */
    protected void finishDrag(int x, int y) {
        int offset = (int) offsetPixels;
        switch (getPosition()) {
            case LEFT:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    int initialVelocity = (int) getXVelocity(velocityTracker);
                    lastX = x;
                    animateTo(initialVelocity > 0 ? maxOffset : 0, initialVelocity, true);
                } else {
                    if (menuOpen && x > offset) {
                        closeAnimated();
                    }
                }
                break;
            case TOP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    int initialVelocity = (int) getYVelocity(velocityTracker);
                    lastY = y;
                    animateTo(initialVelocity > 0 ? maxOffset : 0, initialVelocity, true);
                } else {
                    if (menuOpen && y > offset) {
                    }
                }
                break;
            case RIGHT: {
                int width = getWidth();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    int initialVelocity = (int) getXVelocity(velocityTracker);
                    lastX = x;
                    animateTo(initialVelocity > 0 ? 0 : -maxOffset, initialVelocity, true);
                } else {
                    if (menuOpen && x < width + offset) {
                        closeAnimated();
                    }
                }
                break;
            }
            case BOTTOM: {
                int height = getHeight();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    int initialVelocity = (int) getYVelocity(velocityTracker);
                    lastY = y;
                    animateTo(initialVelocity < 0 ? -maxOffset : 0, initialVelocity, true);
                } else {
                    if (menuOpen && y < height + offset) {
                        closeAnimated();
                    }
                }
                break;
            }
        }
    }

    // Checks the drag direction based on the side of the drawer
    protected boolean isDragDirectionValid(float dx, float dy) {
        // Movement must pass touchSlop along the drawer axis and also dominate the cross axis; for
        // example dx 20 and dy 15 with slop 8 is valid for LEFT, while dx 20 and dy 25 is not.
        switch (getPosition()) {
            case LEFT:
            case RIGHT:
            default:
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
            case TOP:
            case BOTTOM:
                return Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx);
        }
    }

    /**
     * Smoothly scrolls to the given position.
     *
     * @param x target x position.
     * @param y target y position.
     */
    public void smoothScrollTo(int x, int y) {
        // Measures from the scroller's final position rather than its current one, so calls made
        // mid-animation still reach the absolute target.
        int dx = x - this.scroller.getFinalX();
        int dy = y - this.scroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    /**
     * Smoothly scrolls by the given delta.
     *
     * @param dx The delta in X direction.
     * @param dy The delta in Y direction.
     */
    public void smoothScrollBy(int dx, int dy) {
        int startX = this.scroller.getFinalX();
        int startY = this.scroller.getFinalY();
        // startScroll without a duration uses the Scroller default; both this view and the parent
        // are invalidated so a redraw follows and computeScroll gets called.
        this.scroller.startScroll(startX, startY, dx, dy);
        invalidate();
        ((ViewGroup) getParent()).invalidate();
    }

    /**
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll() {
        // Applies the scroller's Y to the parent only while it lies between -halfHeight and 0, so
        // the content is pulled down by less than half the display. A positive Y starts a scroll
        // back to 0 instead. Positions at or past -halfHeight are not applied, so the parent stays
        // at its last applied position.
        if (this.scroller.computeScrollOffset()) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            ViewGroup vg = (ViewGroup) getParent();

            if (Math.abs(currY) < halfHeight && currY <= 0) {
                vg.scrollTo(currX, currY);
            } else if (currY > 0) {
                smoothScrollTo(0, 0);
            }

            // Invalidations are posted on each frame while computeScrollOffset reports the scroll
            // still running, which keeps computeScroll being called until it ends.
            postInvalidate();
            vg.postInvalidate();
        }

        super.computeScroll();
    }

    private void settleDrawer() {
        if (settleRunnable != null) {
            settleRunnable.cancel();
        }
        // Any earlier settle is cancelled first; the new runnable is given the scroller's final Y,
        // a target of 0 and 300 ms.
        int curScrollY = this.scroller.getFinalY();
        /*
         * 零点延迟动画
         * */
        settleRunnable = new SettleRunnable(this, curScrollY, 0, 300L);
        post(settleRunnable);
    }

    private int getTopOffset() {
        ViewGroup vg = (ViewGroup) getParent();
        // Negative while the parent has been scrolled to pull the drawer down, 0 at rest.
        return vg.getScrollY();
    }

    /**
     * 根据速度滚动
     */
    private void scrollByVelocity(int velocity) {
        // handleChildScroll passes the raw Y difference between two events here. The further the
        // parent is pulled, the smaller the factor, which gives resistance; for example halfHeight
        // 960 and scrollY -800 exceed 672 (0.7) but not 864 (0.9), so dy is 0.2 times the input.
        int distance = Math.abs(getTopOffset());
        /*
         * 离顶部越远，滚动幅度越小
         * */
        int dy;
        if (distance > halfHeight * 0.9) {
            dy = (int) (velocity * 0.1);
        } else if (distance > halfHeight * 0.7) {
            dy = (int) (velocity * 0.2);
        } else if (distance > halfHeight * 0.5) {
            dy = (int) (velocity * 0.4);
        } else {
            dy = (int) (velocity * 0.6);
        }

        smoothScrollBy(0, dy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /*
         * 处理WebView滚动
         * */
        MotionEvent newEvent = event;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture starts with no owner: interceptMode, intercept and the pager's
                // intercept are reset before the down point is recorded.
                clearInterceptState();
                /*
                 * 初始化记录的按下位置
                 * */
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                /*
                 * 基于第一次按下位置，判断移动方向
                 * */
                float diffX = event.getRawX() - downRawX;
                float diffY = event.getRawY() - downRawY;

                // The first axis whose raw distance from the down point passes touchSlop sets
                // dragState, vertical being checked first; once set, the direction holds for the
                // rest of the gesture.
                if (1 == dragState || (0 == dragState && Math.abs(diffY) > touchSlop)) {
                    /*
                     * 竖直方向滑动
                     * */
                    dragState = 1;
                    // Pulling down while open with interception allowed: if fully open or the
                    // parent is already pulled, the parent scroll consumes the event and children
                    // never see it. Otherwise the WebView path is taken in mode 8 when fully open
                    // or when interception is disallowed, and the pager path in all remaining
                    // cases.
                    if (diffY > 0) {
                        /*
                         * 下滑
                         * */
                        if (menuOpen && allowIntercept && (offsetPixels == maxOffset || getTopOffset() < 0)) {
                            /*
                             * 由父控件滚动抽屉
                             * */
                            handleChildScroll(event);
                            return true;
                        } else if (menuOpen && 8 == mode && offsetPixels == maxOffset) {
                            newEvent = interceptForWebView(event);
                        } else if (!allowIntercept) {
                            newEvent = interceptForWebView(event);
                        } else {
                            newEvent = interceptForPager(event);
                        }
                    } else if (diffY < 0) {
                        /*
                         * 上滑
                         * */
                        if (offsetPixels == maxOffset && getTopOffset() < 0) {
                            /*
                             * 让父控件滚动到抽屉顶部
                             * */
                            handleChildScroll(event);
                            return true;
                        } else if (shouldInterceptForPager()) {
                            // Pushing up: while the drawer is fully open and the parent still
                            // pulled down, the parent scrolls back first; after that
                            // shouldInterceptForPager chooses between the pager and WebView paths.
                            newEvent = interceptForPager(event);
                        } else {
                            newEvent = interceptForWebView(event);
                        }
                    }
                } else if (2 == dragState || (0 == dragState && Math.abs(diffX) > touchSlop)) {
                    /*
                     * 水平方向滑动
                     * */
                    dragState = 2;
                    // Horizontal gestures always take the child path, which sets intercept 16 so
                    // onInterceptTouchEvent leaves the events to the children.
                    newEvent = interceptForChild(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Every release settles the parent scroll; if the parent owned the gesture, UP or
                // CANCEL is consumed here and children do not receive it.
                settleDrawer();
                if (4096 == interceptMode) {
                    /*
                     * 父控件滑动中
                     * */
                    return true;
                }
                break;
            }
            default:
                break;
        }
        // A copy of each event is kept in lastEvent for handleChildScroll to diff against and for
        // interceptForWebView to replay as a DOWN; the previous copy is recycled first.
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        boolean handled = super.dispatchTouchEvent(newEvent);
        // Synthetic events built by the intercept helpers belong to this method and are recycled
        // after dispatch; the original event belongs to the caller.
        if (newEvent != event) {
            newEvent.recycle();
        }
        return handled;
    }

    /**
     * Called on every touch down; besides clearing the intercept state it forgets the direction
     * and the stored velocity so nothing leaks into the new gesture.
     */
    private void resetTouchState() {
        velocityY = 0f;
        dragState = 0;
        interceptMode = 0;
        intercept = 0;
        ((CustomViewPager)childViewPager).setIntercept(0);
    }

    /**
     * 打断动作，由父控件滚动抽屉
     * */
    private void handleChildScroll(MotionEvent event) {
        // Taking over from another owner mid-gesture first sends children a CANCEL so they drop
        // their own handling; when no owner was set yet, no cancel is needed.
        if (4096 != interceptMode) {
            /*
             * 之前已有拦截时，先取消子控件的事件
             * */
            if (interceptMode == 0) {
                interceptMode = 4096;
            } else {
                interceptMode = 4096;
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }

        // dy is previous raw Y minus current, so a 12 px downward move gives -12; scrollByVelocity
        // scales it into a negative scroll that pulls the parent further down.
        int dy = (int) (lastEvent.getRawY() - event.getRawY());
        scrollByVelocity(dy);
        lastEvent.recycle();
        lastEvent = MotionEvent.obtain(event);

        // Keeps the drawer fully open while the parent scrolls, snapping without animation if it
        // is not.
        if (offsetPixels != maxOffset) {
            open(false);
        }
    }


    /**
     * 拦截给ViewPager
     * */
    private MotionEvent interceptForPager(MotionEvent event) {
        // Sets intercept 1, so onInterceptTouchEvent claims the events for this view. When another
        // owner had the gesture, children get a CANCEL and a copy of the event re-labelled DOWN is
        // returned so handling restarts cleanly; dispatchTouchEvent recycles that copy.
        MotionEvent retEvent = event;
        if (1 != interceptMode) {
            if (interceptMode == 0) {
                interceptMode = 1;
                intercept = 1;
                ((CustomViewPager)childViewPager).setIntercept(1);
            } else {
                interceptMode = 1;
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                intercept = 1;
                ((CustomViewPager)childViewPager).setIntercept(1);

                cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                retEvent = cancelEvent;
            }
        }
        return retEvent;
    }

    /**
     * 拦截给子控件（水平滑动）
     * */
    private MotionEvent interceptForChild(MotionEvent event) {
        // Sets intercept 16, so onInterceptTouchEvent declines and children keep the events; a
        // switch from another owner cancels first and returns a DOWN copy, as with the pager path.
        MotionEvent retEvent = event;
        if (16 != interceptMode) {
            if (interceptMode == 0) {
                interceptMode = 16;
                intercept = 16;
                ((CustomViewPager)childViewPager).setIntercept(1);
            } else {
                interceptMode = 16;
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                intercept = 16;
                ((CustomViewPager)childViewPager).setIntercept(1);

                cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                retEvent = cancelEvent;
            }
        }
        return retEvent;
    }

    /**
     * 拦截给WebView
     * */
    private MotionEvent interceptForWebView(MotionEvent event) {
        // On a switch from another owner, children are cancelled, the previous event is replayed
        // as DOWN, and the current event is returned re-labelled MOVE. The new owner thus sees a
        // gesture that starts one step back and continues at once.
        MotionEvent retEvent = event;
        if (256 != interceptMode) {
            if (interceptMode == 0) {
                interceptMode = 256;
                intercept = 16;
                ((CustomViewPager)childViewPager).setIntercept(16);
            } else {
                interceptMode = 256;
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                intercept = 16;
                ((CustomViewPager)childViewPager).setIntercept(16);

                cancelEvent = MotionEvent.obtain(lastEvent);
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();

                cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_MOVE);
                retEvent = cancelEvent;
            }
        }
        return retEvent;
    }

    /**
     * 清空拦截状态
     * */
    private void clearInterceptState() {
        // Same reset as the first half of resetTouchState, run at touch down before the down point
        // is stored.
        interceptMode = 0;
        intercept = 0;
        ((CustomViewPager)childViewPager).setIntercept(0);
    }

    /**
     * 设置打断类型
     * */
    public void setIntercept(int intercept) {
        // 1 makes onInterceptTouchEvent always claim events and 16 never; any other value falls
        // through to the drawer logic. dispatchTouchEvent overwrites it on each touch down and
        // direction change.
        this.intercept = intercept;
    }

    // Receives the touch events from either the child views, or this view
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (intercept) {
            case 1: {
                return true;
            }
            case 16: {
                return false;
            }
            default:
                break;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // A down while open and touch-locked snaps the drawer closed with no animation and
            // clears any drag in progress.
            if (action == MotionEvent.ACTION_DOWN && menuOpen && isTouchLocked()) {
                // Close the menu and cancel touch events
                setOffsetPixels(0);
                cancelSettle();
                clearDragState();
                setDrawerState(0);
                dragging = false;
            }
            if (menuOpen) {
                int pointerIndex = 0;
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        pointerIndex = 0;
                    }
                }
                if (isChildVisible((int) ev.getX(pointerIndex), (int) ev.getY(pointerIndex))) {
                }
            }
            // Closed, not dragging and touchMode 0: there is nothing for the drawer to take, so
            // children keep the events.
            if (!menuOpen && !dragging && touchMode == 0) {
                return false;
            }
            // Once a drag has started, every later event except a new DOWN is intercepted.
            if (action != MotionEvent.ACTION_DOWN && dragging) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    downX = x;
                    lastX = x;
                    downY = y;
                    lastY = y;
                    // Only a down on the edge, or over the content when open, cancels a running
                    // settle and resets the drag state.
                    boolean allowDrag = isTouchOnEdge((int) lastX, (int) lastY);
                    activePointerId = ev.getPointerId(0);
                    if (allowDrag) {
                        setDrawerState(menuOpen ? 8 : 0);
                        cancelSettle();
                        clearDragState();
                        dragging = false;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int pointerId = activePointerId;
                    if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                        final int pointerIndex = ev.findPointerIndex(pointerId);
                        if (pointerIndex == -1) {
                            dragging = false;
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                            endDrag();
                            return false;
                        }
                        final float x = ev.getX(pointerIndex);
                        final float xDiff = x - lastX;
                        final float y = ev.getY(pointerIndex);
                        final float yDiff = y - lastY;
                        if (isDragDirectionValid(xDiff, yDiff)) {
                            if (interceptListener != null
                                    && (touchMode == 2 || menuOpen)
                                    && shouldStartDrag((int) x,
                                    (int) y, xDiff, yDiff)) {
                                endDrag();
                                // Shouldn't allow the intercept listener to block
                                // events we determined to be a drag
                                requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                            // Starting the drag here makes the return value true, so the rest of
                            // the gesture goes to onTouchEvent.
                            if (shouldStartDrag((int) x, (int) y, xDiff, yDiff)) {
                                setDrawerState(2);
                                dragging = true;
                                lastX = x;
                                lastY = y;
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    onSecondaryPointerUp(ev);
                    final int index = ev.findPointerIndex(activePointerId);
                    lastX = ev.getX(index == -1 ? 0 : index);
                    lastY = ev.getY(index == -1 ? 0 : index);
                    break;
                }

                default:
                    break;
            }

            // Every non-release event feeds the velocity tracker, so finishDrag has data even when
            // the drag began during interception.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev); // 计算拖动速度和轨迹
            return dragging;
        }

        // If up or cancel, we are not dragging anymore
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A release here opens when the drawer is past half of maxOffset and closes otherwise;
        // maxOffset 300 and offset -160 opens because 160 exceeds 150.
        if (Math.abs(offsetPixels) > maxOffset / 2) {
            // 菜单放手时，打开
            openAnimated();
        } else {
            // 菜单放手时，关闭
            closeAnimated();
        }
        return false;
    }

    /**
     * 松手后抽屉所做的的动画处理
     * */
    private void settleOnRelease() {
        // Acts only when interception is allowed, the drawer is not fully open and mode is not 8.
        // In that case a positive velocity opens the drawer animated, and velocityY is cleared
        // either way.
        if (allowIntercept && !(offsetPixels >= maxOffset) && 8 != mode) {
            if (0 >= velocityY) {
                velocityY = 0f;
            } else {
                velocityY = 0f;
                openAnimated();
            }
        }
    }

    /**
     * 松手后WebView所做的的动画处理
     * */
    private void flingWebView() {
        // Only a negative velocity flings the WebView, passed negated. The fling is skipped when
        // the drawer is more than four fifths open, 240 for maxOffset 300. childWebView has to be
        // a WebView whenever this path runs.
        if (0 <= velocityY) {
            velocityY = 0f;
        } else {
            if (offsetPixels > maxOffset * 4 / 5) {
                velocityY = 0f;
            } else {
                ((WebView)childWebView).flingScroll(0, (int)(-velocityY));
                velocityY = 0f;
            }
        }
    }

    // Receives the touch events from the navigation drawer
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 滑动惯性效果
        gestureDetector.onTouchEvent(ev);

        // flingWebView runs on every UP before the early return below, so it acts even when the
        // drawer otherwise ignores the event.
        if (MotionEvent.ACTION_UP == (ev.getAction() & MotionEvent.ACTION_MASK)) {
            flingWebView();
        }

        // If drawer closed and touch mode is none
        if (!(menuOpen || dragging) && touchMode == 0) {
            return false;
        }

        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                boolean allowDrag = isTouchOnEdge((int) lastX, (int) lastY);
                activePointerId = ev.getPointerId(0);
                if (allowDrag) {
                    cancelSettle();
                    clearDragState();
                    beginMove();
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer index is packed into the action bits; the new finger becomes the
                // active pointer and the reference point for later deltas.
                final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                lastX = x;
                lastY = y;
                activePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Losing the active pointer ends the drag and closes the drawer animated.
                final int index = ev.findPointerIndex(activePointerId);
                if (index == -1) {
                    dragging = false;
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    endDrag();
                    close(true);
                    return false;
                }
                // Before a drag starts, a move long enough but not a valid start moves the down
                // point to the current position, so shouldStartDrag's edge test uses the latest
                // point while lastX and lastY keep accumulating the distance.
                if (!dragging) {
                    final float x = ev.getX(index);
                    final float xDiff = x - lastX;
                    final float y = ev.getY(index);
                    final float yDiff = y - lastY;
                    if (isDragDirectionValid(xDiff, yDiff)) {
                        if (shouldStartDrag((int) x, (int) y, xDiff, yDiff)) {
                            setDrawerState(2);
                            dragging = true;
                            lastX = x;
                            lastY = y;
                        } else {
                            downX = x;
                            downY = y;
                        }
                    }
                }
                // While dragging, the offset moves by the delta since the previous event, and
                // moveBy clamps it to the open range.
                if (dragging) {
                    beginMove();
                    final float x = ev.getX(index);
                    final float amt = x - lastX;
                    final float y = ev.getY(index);
                    final float amtY = y - lastY;
                    moveBy(amt, amtY);
                    lastX = x;
                    lastY = y;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                int index = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(index == -1 ? 0 : index);
                final float y = ev.getY(index == -1 ? 0 : index);
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finishDrag runs before dragging is cleared because it branches on that flag to
                // choose between settling and closing.
                index = ev.findPointerIndex(activePointerId);
                final float upX = ev.getX(index == -1 ? 0 : index);
                final float upY = ev.getY(index == -1 ? 0 : index);
                finishDrag((int) upX, (int) upY);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                dragging = false;
                break;
        }

        return true;
    }



    // 活动手指抬起时，切换到另一根手指并重置速度追踪
    private void onSecondaryPointerUp(MotionEvent ev) {
        // Picks pointer 1 if index 0 lifted, otherwise pointer 0, and clears the tracker so
        // velocity is not mixed across fingers. Only lastX is set here; the callers then refresh
        // both lastX and lastY.
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    protected final void setHeaderScroll(int curY) {
        // Clamps curY to twice the height either way; height 800 limits it to -1600..1600.
        int maxScrollY = getHeight() * 2;
        curY = Math.min(maxScrollY, Math.max(-maxScrollY, curY));
        // A zero-duration scroll from the final Y jumps the scroller straight to curY, and
        // computeScroll applies it to the parent on the next frame, subject to its halfHeight
        // limits.
        scroller.startScroll(0, scroller.getFinalY(), 0,
                curY - scroller.getFinalY(), 0);
        invalidate();
    }
}
