/*
 * Dismiss handler that finishes the message box activity, so closing the dialog by any means
 * closes the screen too.
 */
package cn.lanvitor.activity;

import android.content.DialogInterface;

/**
 * 弹泡消失后处理
 */
class MessageBoxDismissListener implements DialogInterface.OnDismissListener {
	
	final MessageBoxActivity activity;
	
	MessageBoxDismissListener(MessageBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.finish();
	}
}
