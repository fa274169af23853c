/*
 * Draws one dot per page, up to ten, centred in one row; each dot is a copy of the
 * TransitionDrawable from the first styled attribute. The active dot runs its transition over 200
 * ms, and the previous active dot is reset. With no drawable the view measures to zero height, and
 * layout, setItemCount and setCurrentItem do nothing.
 */
package cn.lanvitor.biz.slidingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanvitor.R;

public class SlideShowPageIndicator extends ViewGroup {

	private TransitionDrawable dotDrawable;
	private ImageView activeDot;
	private ImageView[] dots = new ImageView[10];
	private int dotMargin = getResources().getDimensionPixelSize(R.dimen.slideshow_indicator_item_margin);
	
	public SlideShowPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideShowPageIndicator);
		if (a.hasValue(0)) {
			dotDrawable = (TransitionDrawable) a.getDrawable(0);
		}
		a.recycle();
	}
	
	public void setDotDrawable(TransitionDrawable newdot) {
		this.dotDrawable = newdot;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dotDrawable != null) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			if (mode != MeasureSpec.EXACTLY) {
				// Unless the parent fixes the height, the height becomes the dot's intrinsic
				// height.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(dotDrawable.getIntrinsicHeight(), MeasureSpec.EXACTLY);
			}
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dotDrawable == null) return;
		
		int count = getChildCount();
		int dotWidth = dotDrawable.getIntrinsicWidth();
		int dotHeight = dotDrawable.getIntrinsicHeight();
		int totalWidth = dotWidth * count + (dotMargin * count - dotMargin);
		// Example: three dots 10 px wide with a 5 px margin need 40 px, so in a 100 px view they
		// start at 30 and sit at 30-40, 45-55 and 60-70.
		int left = ((r - l) - totalWidth) / 2;
		int top = 0;
		int right = left + dotWidth;
		int bottom = dotHeight;
		for (int i = 0; i < count; i++, left = right, left += dotMargin, right = left + dotWidth) {
			getChildAt(i).layout(left, top, right, bottom);
		}
	}
	
	public void setItemCount(int itemCount) {
		if (dotDrawable == null) return;
		
		if (itemCount > 10) itemCount = 10;
		if (itemCount != getChildCount()) {
			int i = getChildCount();
			if (itemCount > getChildCount()) {
				for ( ;i < itemCount; i++) {
					// Dot views are made once per slot and kept in dots, so shrinking and then
					// growing reuses them. Each dot gets its own drawable so that its transition
					// runs on its own.
					if (dots[i] == null) {
						ImageView dot = new ImageView(getContext());
						dot.setImageDrawable(dotDrawable.getConstantState().newDrawable());
						dots[i] = dot;
					}
					// addViewInLayout skips the layout request, and the single requestLayout below
					// covers all the additions.
					addViewInLayout(dots[i], i, null, true);
				}
			} else {
				for (--i; i >= itemCount; i--) {
					removeViewAt(i);
				}
			}

			requestLayout();
			invalidate();
		}

		if (activeDot != null) {
			((TransitionDrawable) activeDot.getDrawable()).resetTransition();
		}
		// Every call makes the first dot active. With no dot made yet (a count of 0) none is.
		activeDot = dots[0];
		if (activeDot != null) {
			((TransitionDrawable) activeDot.getDrawable()).startTransition(200);
		}
	}
	
	public void setCurrentItem(int item) {
		// Nothing happens for an item past the last dot or for the dot that is already active.
		if (dotDrawable == null || item >= getChildCount() || activeDot == dots[item])
			return;

		((TransitionDrawable) activeDot.getDrawable()).resetTransition();
		activeDot = dots[item];
		((TransitionDrawable) activeDot.getDrawable()).startTransition(200);
	}
	
	public void setMargin(int dl) {
		dotMargin = dl;
		postInvalidate();
	}

}
