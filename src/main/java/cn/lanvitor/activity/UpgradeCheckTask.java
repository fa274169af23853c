/*
 * UI-thread half of GameCheckTask. It hides the loading dialog, then installs the record or, if
 * the check failed, shows the signature-conflict dialog.
 */
package cn.lanvitor.activity;

class UpgradeCheckTask implements Runnable {
	
	final GameCheckTask parent;
	final boolean success;
	
	UpgradeCheckTask(GameCheckTask parent, boolean success) {
		this.parent = parent;
		this.success = success;
	}

	@Override
	public void run() {
		// 取消Loading
		parent.activity.hideLoadingDialog();
		
		if(!this.success) {
			// 签名验证不同，提示用户是否要覆盖安装
			parent.activity.showSignatureConflictDialog(new UpgradeCheckListener(this));
		} else {
			// 验证通过，执行升级
			parent.activity.installApk(parent.downloadRecord);
		}
	}
}
