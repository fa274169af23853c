package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ControlableViewPager whose touch handling a host can steer: setIntercept(1) makes it always take
 * the gesture, 16 never, 0 its own judgement; force-disabled, it ignores touches altogether. With
 * needObtain, the first move after the force-disable is lifted starts a new gesture, so the pager
 * does not jump by the distance moved meanwhile.
 */
public class CustomViewPager extends ControlableViewPager {

	private int intercept = 0;
	private boolean forceDisableTouchScroll = false;
	private boolean needObtain = false;
	private boolean obtainPending = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(int intercept) {
		this.intercept = intercept;
	}

	public void setForceDisableTouchScroll(boolean disable) {
		if (forceDisableTouchScroll && !disable && needObtain) {
			obtainPending = true;
		}
		this.forceDisableTouchScroll = disable;
	}

	public boolean getForceDisableTouchScroll() {
		return forceDisableTouchScroll;
	}

	public void setNeedObtain(boolean needObtain) {
		this.needObtain = needObtain;
		if (!needObtain) {
			obtainPending = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (forceDisableTouchScroll) {
			return false;
		}
		switch (intercept) {
			case 1:
				return true;
			case 16:
				return false;
			default:
				return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (forceDisableTouchScroll) {
			return false;
		}
		if (obtainPending && event.getAction() == MotionEvent.ACTION_MOVE) {
			obtainPending = false;
			MotionEvent down = MotionEvent.obtain(event);
			down.setAction(MotionEvent.ACTION_DOWN);
			super.onTouchEvent(down);
			down.recycle();
		}
		return super.onTouchEvent(event);
	}
}
