/*
 * Click handler that hides the assistant menu directly on each tap, with no confirmation step.
 */
package cn.lanvitor.activity;

import android.view.View;

/**
 * 关闭处理
 */
class AssistantCloseClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;

	AssistantCloseClickListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.hideMenu();
	}
}
