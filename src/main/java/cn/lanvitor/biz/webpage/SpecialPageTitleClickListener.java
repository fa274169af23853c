package cn.lanvitor.biz.webpage;

import android.view.View;

class SpecialPageTitleClickListener implements View.OnClickListener {

	final SpecialPage page;

	SpecialPageTitleClickListener(SpecialPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The tap resets scroll only while the page is scrolled away from the top.
		if (page.isScrolledDown()) {
			page.resetScroll();
		}

	}

}
