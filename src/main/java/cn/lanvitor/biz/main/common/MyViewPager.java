/*
 * A ViewPager whose touch handling catches any exception thrown by the base class, logs it, and
 * returns false. A failure inside the pager's own touch code therefore ends that one event and
 * does not propagate.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.lanvitor.module.debug.Logger;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// False is returned whenever the base call throws, so the event counts as not intercepted.
		boolean interceptTouchEvent = false;
		try {
			interceptTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return interceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchEvent = false;
		try {
			// If this throws, the event is reported as not consumed.
			touchEvent = super.onTouchEvent(event);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return touchEvent;
	}
}
