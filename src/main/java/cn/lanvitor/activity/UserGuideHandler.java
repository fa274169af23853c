/*
 * Drives auto-sliding in the guide. Each message 102 advances the pager one page with animation
 * and schedules the next after autoSlideDelay. On the last page it enters the main screen instead.
 */
package cn.lanvitor.activity;

import android.os.Handler;
import android.os.Message;

class UserGuideHandler extends Handler {
	
	final UserGuideActivity activity;
	
	UserGuideHandler(UserGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// 处理引导页自动滑动
		if (msg.what == 102 
				&& null != this.activity.viewPager
				&& null != this.activity.pages) {
			// For example, with three pages, items 0 and 1 advance, and item 2 ends the guide.
			if (this.activity.viewPager.getCurrentItem() + 1 < this.activity.pages.size()) {
				this.activity.viewPager.setCurrentItem(this.activity.viewPager.getCurrentItem() + 1, true);
				// 处理下一页
				this.activity.handler.sendEmptyMessageDelayed(102, this.activity.autoSlideDelay);
			} else {
				this.activity.enterMainWithDelay(null, true);
			}
		}
		super.handleMessage(msg);
	}
}
