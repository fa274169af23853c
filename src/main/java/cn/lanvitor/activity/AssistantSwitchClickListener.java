/*
 * Click handler that runs the assistant activity's data request again on each tap and changes no
 * other state.
 */
package cn.lanvitor.activity;

import android.view.View;

/**
 * 处理屏幕点击事件
 */
class AssistantSwitchClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;

	AssistantSwitchClickListener(AssistantActivity context) {
		this.activity = context;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.requestData();
	}
}
