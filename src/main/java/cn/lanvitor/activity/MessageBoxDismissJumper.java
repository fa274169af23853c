/*
 * Dismiss handler for the message box. If the stored intent carries extra_bundle, its download
 * record goes out over the IPC client with code 20007. The activity finishes either way.
 */
package cn.lanvitor.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.DownloadRecord;

/**
 * 弹泡消失后处理
 */
class MessageBoxDismissJumper implements DialogInterface.OnDismissListener {
	
	final MessageBoxActivity activity;
	final NineGameClientApplication app;
	
	MessageBoxDismissJumper(MessageBoxActivity activity, NineGameClientApplication app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Bundle bundle = this.activity.storedIntent.getBundleExtra("extra_bundle");
		if (null != bundle) {
			// If the bundle lacks the record, this returns null, and null is still sent.
			DownloadRecord record = (DownloadRecord) bundle.getParcelable("download_record");
			app.getIpcClient().sendMessage(20007, record);
		}
		this.activity.finish();
	}
}
