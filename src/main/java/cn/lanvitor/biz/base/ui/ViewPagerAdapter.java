/*
 * Pager adapter whose page count is set by the caller and whose page views come from a
 * PageViewFactory, so pages are built on demand instead of being held in a list.
 */
package cn.lanvitor.biz.base.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.lanvitor.module.debug.Logger;

public class ViewPagerAdapter extends PagerAdapter {
	
	private int count;
	
	private PageViewFactory factory;
	
	public ViewPagerAdapter(int count, PageViewFactory factory) {
		this.count = count;
		this.factory = factory;
	}
	
	/**
	 * notifyDataSetChanged has to follow, because the pager checks the count against the last
	 * value it was told.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The created view is both added to the container and returned as the page key, which
		// isViewFromObject matches by identity.
		View imageView = factory.createView(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Removal failures are logged as warnings instead of interrupting paging.
			container.removeView((View)object);
		} catch(Exception e) {
			Logger.warn(e);
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so the pages
		// pick up a new count or new factory output.
		return POSITION_NONE;
	}
}
