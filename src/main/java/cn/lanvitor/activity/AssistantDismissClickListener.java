/*
 * Click handler that behaves like the close listener: each tap simply calls the activity's
 * hideMenu.
 */
package cn.lanvitor.activity;

import android.view.View;

/**
 * 关闭处理
 */
class AssistantDismissClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;

	AssistantDismissClickListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.hideMenu();
	}
}
