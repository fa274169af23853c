/*
 * Callback for the signature-conflict prompt. Confirming calls uninstallPackage with the record's
 * downloadUrl and keeps the record pending in the activity. The other button does nothing.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class UpgradeCheckListener implements MessageBoxCallback {
	
	final UpgradeCheckTask parent;
	
	UpgradeCheckListener(UpgradeCheckTask parent) {
		this.parent = parent;
	}

	@Override
	public void onFirstConfirmed(boolean alwaysChoose) {
	}

	@Override
	public void onSecondConfirmed(boolean alwaysChoose) {
		parent.parent.activity.uninstallPackage(parent.parent.downloadRecord.downloadUrl);
		// 缓存下载对象
		parent.parent.activity.pendingDownloadRecord = parent.parent.downloadRecord;
	}
}
