/*
 * Click handler that sends every tap on its view to the assistant activity's close-confirmation
 * prompt.
 */
package cn.lanvitor.activity;

import android.view.View;

/**
 * 处理点击关闭
 */
class AssistantActionClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;
		
	AssistantActionClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showCloseConfirm();
	}
}
