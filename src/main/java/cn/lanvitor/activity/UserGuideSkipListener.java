/*
 * Skip handler that acts only when pages and viewPager are both set. It logs a stat named
 * sp_<code> from the current page's tag, then enters the main screen after a delay.
 */
package cn.lanvitor.activity;

import android.view.View;

import cn.lanvitor.biz.splash.AssistantTag;
import cn.lanvitor.biz.stat.StatisticsManager;

class UserGuideSkipListener implements View.OnClickListener {
	
	final UserGuideActivity activity;
	
	UserGuideSkipListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(this.activity.pages != null && this.activity.viewPager != null) {
			try {
				Object obj = ((View) this.activity.pages.get(this.activity.viewPager.getCurrentItem())).getTag();
				// A page with no tag logs nothing. A tag of the wrong type or a bad index throws,
				// the error is swallowed, and the skip still goes ahead.
				if(null != obj) {
					AssistantTag tag = (AssistantTag) obj;
					StringBuilder opName = new StringBuilder();
					opName.append("sp").append("_").append(tag.code);
					StatisticsManager.getInstance().addStat("btn_skip", opName.toString(), "", "");
				}
			} catch (Exception e) {
			}
			this.activity.enterMainWithDelay(null, true);
		}
	}
}
