package cn.lanvitor.biz.base.ui;

import android.view.View;

/**
 * Supplies one page view per position to ViewPagerAdapter.
 */
public interface PageViewFactory {
	
	/**
	 * 创建给定位置的视图
	 * @param position 位置
	 */
	public View createView(int position);

}
