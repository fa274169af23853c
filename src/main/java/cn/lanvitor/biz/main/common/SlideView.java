/*
 * An image carousel built on a ViewSwitcher whose pages come from makeView, with a dot indicator
 * over its bottom edge. setData swaps the array of image keys under a lock, evicting the old keys'
 * cached bitmaps, and redraws the current page. Every page change goes through
 * startSlideAnimation, driven by gestures or by the handler's delayed message 0. Each change
 * updates currentPosition, redraws the dots and notifies the SlideSwitchListener. The context must
 * be an Activity, because display metrics come from its window manager.
 */
package cn.lanvitor.biz.main.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import cn.lanvitor.R;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.imagecache.BitmapLoader;

import java.util.Timer;

public class SlideView extends ViewGroup implements ViewSwitcher.ViewFactory, View.OnClickListener {

	private Context context;
	ViewSwitcher viewSwitcher;
	private SlideIndicatorView indicator;
	GestureDetector gestureDetector;

	int bgColor;
	Bitmap background;
	int iconSize;

	private Timer autoSlideTimer;

	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Image keys, one per page; read and replaced under lock.
	 */
	String[] data;
	/**
	 * Taken from the next page's pageIndex at each slide.
	 */
	int currentPosition = 0;
	int slideHeight;

	private SlideSwitchListener switchListener;
	ImageClickListener imageClickListener;

	final Object lock = new Object();

	int viewWidth;
	int viewHeight;
	/**
	 * Pixel sizes are the dp constants times the density; at density 2, radius 6, padding 6 and
	 * gap 16.
	 */
	int dotRadius;
	private int padding;
	int dotGap;
	private static int dotRadiusDp = 3;
	private static int paddingDp = 3;
	private static int dotGapDp = 8;

	Handler handler = new SlideHandler(this);

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_lg_s);
		bgColor = this.context.getResources().getColor(R.color.assistant_default_img_bg_color);

		gestureDetector = new GestureDetector(context, new SlideGestureListener(this));
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		viewSwitcher = new ViewSwitcher(this.context);
		viewSwitcher.setFactory(this);
		viewSwitcher.setOnClickListener(this);
		indicator = new SlideIndicatorView(this, this.context);
		addView(viewSwitcher);
		addView(indicator);

		float density = JsonUtils.getDensity(this.context);
		dotRadius = (int) (dotRadiusDp * density);
		padding = (int) (paddingDp * density);
		dotGap = (int) (dotGapDp * density);
		
		slideHeight = this.context.getResources().getDimensionPixelSize(R.dimen.slide_view_height);
	}

	/**
	 * Old keys are evicted before the array is replaced. clearImageCache takes the same lock,
	 * which is allowed because Java monitors are reentrant.
	 */
	public void setData(String[] data) {
		synchronized (lock) {
			clearImageCache();
			this.data = data;

			refreshView();
		}
	}

	/**
	 * postInvalidate lets this run from a non-UI thread.
	 */
	public void refreshView() {
		SlidePageView pageView = getCurrentView();
		pageView.postInvalidate();
	}

	/**
	 * Height is always 3/8 of the given width, whatever the height spec; a width of 1080 gives
	 * 405.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(width, width * 3 / 8);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth = r - l;
		viewHeight = b - t;
		viewSwitcher.layout(0, 0, viewWidth, viewHeight);

		// With radius 6 and padding 6, the indicator is 24 tall but laid out to end one padding
		// above the bottom.
		int indicatorHeight = dotRadius * 2 + padding * 2;
		indicator.layout(0, viewHeight - indicatorHeight, r, viewHeight - padding);
		
		getCurrentView().layout(0, 0, viewWidth, viewHeight);
	}

	public SlidePageView getNextView() {
		return (SlidePageView) (viewSwitcher.getNextView());
	}

	public SlidePageView getCurrentView() {
		return (SlidePageView) (viewSwitcher.getCurrentView());
	}

	@Override
	public View makeView() {
		SlidePageView view = new SlidePageView(this, this.context);
		return view;
	}

	/**
	 * The next view must already hold its pageIndex. relativeRatio is the share of the slide the
	 * finger has covered, clamped to 1. Sliding next with currentX -270 on 1080 gives 0.25: the
	 * new page enters from 0.75 widths, the old one moves from -0.25 to -1, over 400 × 0.75 = 300
	 * ms.
	 */
	public void startSlideAnimation(boolean next, float currentX, float maxX) {
		currentPosition = getNextView().pageIndex;
		indicator.invalidate();

		float slideRatio = Math.abs(currentX) / maxX;
		float relativeRatio = slideRatio > 1.0f ? 1.0f : slideRatio;

		float xScaleStart1;
		float xScaleStart2;
		float xScaleEnd1;

		if (next) {
			xScaleStart1 = 1.0f - relativeRatio;
			xScaleEnd1 = -1.0f;
			xScaleStart2 = -relativeRatio;
		} else {
			xScaleStart1 = relativeRatio - 1.0f;
			xScaleEnd1 = 1.0f;
			xScaleStart2 = relativeRatio;
		}

		// in animation
		TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, xScaleStart1, TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);

		// out animation
		TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, xScaleStart2, TranslateAnimation.RELATIVE_TO_SELF,
				xScaleEnd1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);

		long duration = (long) (400 * (1 - relativeRatio));

		inAnimation.setDuration(duration);
		outAnimation.setDuration(duration);

		viewSwitcher.setInAnimation(inAnimation);
		viewSwitcher.setOutAnimation(outAnimation);
		viewSwitcher.showNext();
		if (switchListener != null) {
			switchListener.onSwitched(this, currentPosition);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public int getDataCount() {
		synchronized (lock) {
			return data == null ? 0 : data.length;
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void clearImageCache() {
		synchronized (lock) {
			int count = data == null ? 0 : data.length;
			for (int i = 0; i < count; i++) {
				BitmapLoader.evictCache(data[i]);
			}
		}
	}

	/**
	 * Does nothing with no data; otherwise it runs a full-length slide from offset 0.
	 */
	final void slideNext() {
		int count = getDataCount();
		if (count == 0) {
			return;
		}
		startSlideAnimation(true, 0, viewSwitcher.getWidth());
	}

	/**
	 * Cancels the timer if one exists and drops any pending auto-slide message.
	 */
	public void stopAutoSlide() {
		if (autoSlideTimer != null) {
			autoSlideTimer.cancel();
		}
		handler.removeMessages(0);
	}

	/**
	 * 默认是3秒钟进行一次动画切换
	 */
	public void startAutoSlide() {
		// Stopping first keeps repeated starts from queueing more than one message.
		stopAutoSlide();
		handler.sendEmptyMessageDelayed(0, 3000L);
	}

	public void setOnSwitchListener(SlideSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	public ImageClickListener getmOnImageClickListner() {
		return imageClickListener;
	}

	public void setmOnImageClickListner(ImageClickListener mOnImageClickListner) {
		this.imageClickListener = mOnImageClickListner;
	}

	/**
	 * Any click on the switcher reaches the listener, whichever page is showing.
	 */
	@Override
	public void onClick(View v) {
		if (imageClickListener != null) {
			imageClickListener.onImageClick();
		}
	}

}
