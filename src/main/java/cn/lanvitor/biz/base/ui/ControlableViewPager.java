package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.lanvitor.module.debug.Logger;

/**
 * 控制ViewPager
 */
public class ControlableViewPager extends ViewPager {

	private boolean	intercepting	= true;
	private boolean	pagingEnabled	= true;

	public ControlableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 控制拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Exceptions from the ViewPager touch handling are logged, and the event is reported as
		// not handled.
		try {
			/* down事件开始一个新的事件过程,重置intercepting. */
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				intercepting = true;
			}
			// With paging off the pager never intercepts, so touches stay with its children.
			return pagingEnabled && intercepting && super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			Logger.log(e);
		}
		return false;
	}

	/**
	 * 控制滚动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return pagingEnabled && super.onTouchEvent(event);
		} catch (Exception e) {
			Logger.log(e);
		}
		return false;
	}

	/**
	 * 设置能否滚动
	 * @param enabled
	 */
	public void setEnablePagingForViewPager(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
