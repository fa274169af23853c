/*
 * Supplies the detail page's web tabs to its pager, building each tab on first request and keeping
 * it in the page's pages cache.
 */
package cn.lanvitor.biz.webpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

class TabWebPagerAdapter extends PagerAdapter
{
	final GameDetailNativePage page;

	TabWebPagerAdapter(GameDetailNativePage detailPage)
	{
		page = detailPage;
	}

	public int getCount()
	{
		// The page sets this adapter before it makes its tab bar: no tabs until then.
		return page.tabController == null ? 0 : page.tabController.getTabCount();
	}

	public boolean isViewFromObject(View view, Object object)
	{
		// The key object of each item is its view itself.
		return view == object;
	}

	public Object instantiateItem(ViewGroup container, int position)
	{
		ScrollAwareWebTab scrollAwareWebTab;
		// A cached tab is added back as it is; a new one gets its client, a wide viewport, zoom
		// and no cache, and tab 0 also becomes the drawer's child web view.
		if(page.pages.get(position) != null)
		{
			scrollAwareWebTab = (ScrollAwareWebTab)page.pages.get(position);
		}
		else
		{
			scrollAwareWebTab = new ScrollAwareWebTab(page, page.context2);
			scrollAwareWebTab.setWebViewClient(new TabWebViewClient(page));
			WebSettings settings = scrollAwareWebTab.getSettings();
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			if(position == 0)
			{
				page.drawer.setChildWebView(scrollAwareWebTab);
			}
			page.pages.put(position, scrollAwareWebTab);
		}
		// -1 and -1 are MATCH_PARENT for width and height.
		container.addView(scrollAwareWebTab, -1, -1);
		return scrollAwareWebTab;
	}

	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The tab stays in pages, so it is reused later rather than rebuilt.
		container.removeView((View)page.pages.get(position));
	}
}
