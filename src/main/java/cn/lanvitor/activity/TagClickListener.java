/*
 * Handles tag buttons whose view tag is an article id. The first click on an id records it and
 * restyles the button as clicked. Every click opens the article.
 */
package cn.lanvitor.activity;

import android.view.View;
import android.widget.Button;

/**
 * 处理标签点击
 */
class TagClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;
	
	TagClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String id = (String) v.getTag();
		
		// A null or empty id makes the click do nothing.
		if (null != id && !"".equals(id)) {
			if (!this.activity.clickedObj.has(id)) {
				//添加至cookies
				this.activity.addClicked(id);
				v.setBackgroundResource(this.activity.buttonClickedSelector);
				((Button) v).setTextColor(this.activity.textColorClicked);
			}
			//打开文章
			this.activity.openArticle(id, true);
		}
	}
}
