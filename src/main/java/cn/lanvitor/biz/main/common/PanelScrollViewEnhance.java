/*
 * A scroll view that lets the user pull the content down while scrolled to the top. The child
 * content and the header image are re-laid out by hand as the finger moves and animate back on
 * release. The first touch-down snapshots both rectangles as rest positions. setHeaderImgView must
 * be called before any touch, and the child is taken in onFinishInflate. Scroll changes are
 * forwarded to a ScrollListener.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import cn.lanvitor.R;

/**
 * 面板滚动视图，下拉时头图与内容跟随移动，松手后回弹
 * 
 */
public class PanelScrollViewEnhance extends PanelScrollView {

	private ViewGroup floatingSearchView;
	private View headerView;
	private View childView;
	/**
	 * Y of the pull's start point; reset on the first move that reaches the top.
	 */
	private float downY;
	private int headerHeight;
	/**
	 * End Y of the child's restore animation.
	 */
	private int restOffset = 0;
	/**
	 * Rest bounds captured on the first touch-down. headerTop and headerBottom hold the header's
	 * current, possibly pulled, position.
	 */
	private Rect headerRect = new Rect();
	private Rect childRect = new Rect();
	private int headerTop;
	private int headerBottom;

	private ScrollListener scrollListener;
	private int headerVisibleHeight;

	private ScrollDirection scrollDirection = ScrollDirection.NONE;
	/**
	 * Set when a restore starts; while it is true, a new restore first clears the running
	 * animations.
	 */
	boolean animating = false;

	/**
	 * whether the next move at the top should record the pull start point
	 */
	private boolean armed = true;

	public PanelScrollViewEnhance(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeights();

	}

	public PanelScrollViewEnhance(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeights();
	}

	public PanelScrollViewEnhance(Context context) {
		// this(context, null) has already loaded the heights, so this call reloads the same
		// dimensions.
		this(context, null);
		initHeights();
	}

	public void initHeights() {
		headerHeight = getResources().getDimensionPixelSize(R.dimen.home_image_header_height);
		headerVisibleHeight = getResources().getDimensionPixelSize(R.dimen.home_image_header_visible_height);
	}

	/**
	 * Only the first child is moved by a pull; with no children, childView stays null.
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			childView = getChildAt(0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// The first down captures the rest rectangles. Later downs refresh the header's
			// current position and the child's bottom, since content height can change, and keep
			// the first left, top and right.
			if (headerRect.isEmpty()) {
				headerRect.set(headerView.getLeft(), headerView.getTop(), headerView.getRight(), headerView.getBottom());
				headerTop = headerRect.top;
				headerBottom = headerRect.bottom;
			} else {
				headerTop = headerView.getTop();
				headerBottom = headerView.getBottom();
			}
			if (childRect.isEmpty()) {
				childRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			} else {
				childRect.bottom = childView.getBottom();
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int actionMasked = event.getActionMasked();
		switch (actionMasked) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isHeaderMoved()) {
				animateRestore();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// When the content first reaches the top with the header at rest, downY is reset so
			// the pull is measured from there, not from the original down. The flag is re-armed
			// once the view scrolls away from the top.
			if (armed && getScrollY() == 0 && !isHeaderMoved()) {// we get the
																	// pull
																	// event
																	// start
																	// point
				this.downY = event.getY();
				armed = false;
			} else if (!armed && getScrollY() > 0) {
				armed = true;
			}
			float yDiff = event.getY() - downY;

			if (yDiff < 0) {
				scrollDirection = ScrollDirection.UP;
			} else if (yDiff > 0) {
				scrollDirection = ScrollDirection.DOWN;
			} else {
				break;
			}
			// Pulls move the child at 0.6 and the header at 0.3 of the finger distance; a 200px
			// drag moves them 120 and 60. Movement stops past headerHeight minus
			// headerVisibleHeight minus 100. With 300 and 150 that limit is 50, reached after
			// about 84px of drag when childRect.top is 0.
			if (getScrollY() == 0) {
				if (scrollDirection == ScrollDirection.DOWN) {
					float ratio = 0.6f;
					yDiff = yDiff * ratio;

					int top = (int) (childRect.top + yDiff);
					int bottom = (int) (childRect.bottom + yDiff);
					float yHeaderDiff = yDiff * 0.5f;
					if (top > headerHeight - headerVisibleHeight - 100) {
						break;
					}
					headerTop = (int) (headerRect.top + yHeaderDiff);
					headerBottom = (int) (headerRect.bottom + yHeaderDiff);

					childView.layout(childRect.left, top, childRect.right, bottom);
					headerView.layout(headerRect.left, headerTop, headerRect.right, headerBottom);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Both views are put back at their rest bounds first, and the animations then start from the
	 * pulled offsets down to zero, so the return looks continuous. The child's start offset must
	 * be read before its layout is reset.
	 */
	private void animateRestore() {
		if (animating) {
			headerView.clearAnimation();
			childView.clearAnimation();
		}
		TranslateAnimation headerAni = new TranslateAnimation(0, 0, Math.abs(headerRect.top - headerTop), 0);
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		headerAni.setInterpolator(interpolator);
		headerAni.setDuration(300);
		TranslateAnimation childAni = new TranslateAnimation(0, 0, childView.getTop(), restOffset);
		childAni.setDuration(300);
		childAni.setInterpolator(interpolator);
		childAni.setAnimationListener(new PanelAnimationListener(this));
		animating = true;
		// Set the final place to the header and the
		// child view!
		headerView.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
		childView.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
		headerView.startAnimation(headerAni);
		childView.startAnimation(childAni);
	}

	/**
	 * Reports false until the first down has captured the rest rectangle.
	 */
	private boolean isHeaderMoved() {
		if (headerRect.isEmpty()) {
			return false;
		}
		if (headerTop != headerRect.top) {
			return true;
		}
		return false;
	}

	public void setOnPanelScrollViewListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * Every child of the container must be a BasePanelView, or the cast throws. Only panels still
	 * in state 0 get this view as their parent.
	 */
	@Override
	protected void onAttachedToWindow() {
		int nChildren = getContainerView().getChildCount();
		for (int i = 0; i < nChildren; i++) {
			BasePanelView child = (BasePanelView) getContainerView().getChildAt(i);
			if (child.getDataLoadState() == 0) {
				child.setScrollViewParent(this);
			}
		}
		super.onAttachedToWindow();
	}

	public ViewGroup getFloatingSearchView() {
		return floatingSearchView;
	}

	public void setFloatingSearchView(ViewGroup floatingSearchView) {
		this.floatingSearchView = floatingSearchView;
	}

	public void setHeaderImgView(View headerImgView) {
		this.headerView = headerImgView;
	}
}
