/*
 * Keeps a detail page's tab buttons, sliding indicator and pager in step with swipes, reading and
 * changing the page's fields directly. On selection it also hands the chosen tab to the page's
 * drawer and tab controller.
 */
package cn.lanvitor.biz.webpage;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.module.debug.Logger;

class TabPageChangeListener implements ViewPager.OnPageChangeListener
{
	final GameDetailNativePage page;

	TabPageChangeListener(GameDetailNativePage detailPage)
	{
		page = detailPage;
	}

	public void onPageScrollStateChanged(int state)
	{
		if(state == 0)
		{
			// When the pager settles, the current button is checked and every cached tab and the
			// pager are redrawn; an entry that is not a ScrollAwareWebTab is only logged.
			int currentItem = page.viewPager.getCurrentItem();
			if(!page.tabButtons[currentItem].isChecked())
			{
				page.tabButtons[currentItem].setChecked(true);
			}
			int size = page.pages.size();
			for(int i = 0; i < size; i++)
			{
				try
				{
					((ScrollAwareWebTab)page.pages.get(i)).postInvalidate();
				}
				catch(Exception e)
				{
					Logger.error(e);
				}
			}
			page.viewPager.postInvalidate();
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While touch scrolling is forced off, the pager is held at 0,0 and the indicator stays
		// where it is.
		if(page.viewPager.getForceDisableTouchScroll())
		{
			page.viewPager.scrollTo(0, 0);
			return;
		}
		// The pager reports a scroll as soon as the first tab is added, before the page's initTabs
		// finds the indicator (and places it at the first tab).
		if(page.navIndicator == null)
		{
			return;
		}
		((ViewGroup.MarginLayoutParams)page.navIndicator.getLayoutParams()).leftMargin = (position
				* page.tabWidth + page.indicatorLeft + (int)((page.navIndicator
				.getWidth() + 2 * page.indicatorLeft) * positionOffset));
		page.navIndicator.requestLayout();
	}

	public void onPageSelected(int position)
	{
		// Only position 0 gets a tab_switch event; every selected tab has its scroll policy
		// reapplied, becomes the drawer's child web view and gets focus, and touch scrolling is
		// enabled again.
		page.tabController.selectTab(position);
		ScrollAwareWebTab tab = (ScrollAwareWebTab)page.pages.get(position);
		if(position == 0)
		{
			JSBridgeRouter.fireEvent(tab, "tab_switch", null);
		}
		tab.reapplyScrollPolicy();
		page.drawer.setChildWebView(tab);
		page.viewPager.setForceDisableTouchScroll(false);
		page.viewPager.setNeedObtain(false);
		if(!page.tabButtons[position].isChecked())
		{
			page.tabButtons[position].setChecked(true);
		}
		((ScrollAwareWebTab)page.pages.get(position)).requestFocus();
	}
}
